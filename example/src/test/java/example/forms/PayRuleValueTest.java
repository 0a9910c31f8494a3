/*
 * Runs the pay rule value plugin for a currency rule: the currency field is shown and its name
 * filled in, and the form closes returning the currency number.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;

public class PayRuleValueTest {

    private static final String PLUGIN = "kd.ebg.aqap.formplugin.plugin.pay.PayRuleValuePlugin";

    @Test
    public void currencyRuleReturnsTheCurrencyNumber() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", PLUGIN, FormScripts.read("pay_rule_value.json"));
        assertTrue(shown.getJSONObject("visible").getBooleanValue("currency"));
        assertEquals("美元", shown.getJSONObject("values").getJSONObject("currency").getString("name"));
        // returnData carries the currency's number, not its name.
        assertEquals("USD", shown.getString("returnData"));
        assertTrue(shown.getBooleanValue("closed"));
    }
}
