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
        assertEquals("USD", shown.getString("returnData"));
        assertTrue(shown.getBooleanValue("closed"));
    }

    /** The use field takes the rule's caption; an empty value is refused. */
    @Test
    public void useRuleIsCaptionedAndRefusesAnEmptyValue() throws Exception {
        String script = FormScripts.read("pay_rule_value.json").replace("\"currency\", \"value\": \"USD\"", "\"useCn\"")
                .replace("{\"click\": \"btnok\"}", "{\"click\": \"btnok\"}, {\"set\": \"use\", \"value\": \"货款\"}, {\"click\": \"btnok\"}");
        JSONObject shown = Forms.run("data/gateway.json", PLUGIN, script);
        assertEquals("tip:当前配置参数值为空。\n", FormScripts.messages(shown));
        assertEquals("用途", shown.getJSONObject("controlStates").getJSONObject("use").getJSONObject("metadata")
                .getJSONObject("caption").getString("zh_CN"));
        assertEquals("货款", shown.getString("returnData"));
    }
}
