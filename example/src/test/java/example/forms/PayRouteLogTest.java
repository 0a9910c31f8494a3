/*
 * Runs the pay route log plugin and checks that the code editor control shows the payment's route
 * name.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;

public class PayRouteLogTest {

    @Test
    public void routeOfThePaymentIsShown() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.log.PayRouteLogPlugin", FormScripts.read("pay_route_log.json"));
        assertEquals("companyjlbpay", shown.getJSONObject("controlStates").getJSONObject("codeeditap").getString("text"));
    }
}
