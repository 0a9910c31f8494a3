/*
 * Runs the mock payment query plugin and checks the two forms it opens: the message log list,
 * filtered by batch number and start time, and the route log. The route log is given entity name
 * aqap_bd_mock_payment.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;

public class QueryMockPayTest {

    @Test
    public void logsOfAMockPaymentOpen() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.mock.pay.QueryMockPayPlugin", FormScripts.read("query_mock_pay.json"));
        JSONArray forms = shown.getJSONArray("shownForms");
        assertEquals("aqap_new_log", forms.getJSONObject(0).getString("billFormId"));
        assertEquals("F18-MOCK-1", forms.getJSONObject(0).getJSONObject("customParams").getString("logger_batch_no"));
        // The start time is passed as a "yyyy-MM-dd HH:mm:ss" string.
        assertEquals("2026-12-10 09:00:00", forms.getJSONObject(0).getJSONObject("customParams").getString("trans_date_start"));
        assertEquals("aqap_pay_route_log", forms.getJSONObject(1).getString("formId"));
        assertEquals("aqap_bd_mock_payment", forms.getJSONObject(1).getJSONObject("customParams").getString("entityName"));
    }
}
