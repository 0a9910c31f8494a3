/*
 * Runs the interface list plugin, whose script asks for the batch size editor on a bank outside
 * the allowed categories and then on BOC_DC. It checks the tip, the editor form and its params,
 * the refresh that follows, and that the new button is hidden.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;

public class EBSITListTest {

    /** Only a pay interface of a state-owned or national bank opens the batch size editor; it refreshes the list on close. */
    @Test
    public void batchSizeEditorOpensForNationalBanksOnly() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.common.EBSITListPlugin", FormScripts.read("ebsit_list.json"));
        // The single tip is the refusal for the bank outside the two allowed categories.
        assertEquals("tip:当前只支持修改【国有商业银行】和【全国性股份制商业银行】\n", FormScripts.messages(shown));
        JSONObject editor = shown.getJSONArray("shownForms").getJSONObject(0);
        assertEquals("aqap_pay_limit_edit", editor.getString("formId"));
        // The editor receives the interface id 9184 as "value" and the bank number.
        assertEquals(9184L, editor.getJSONObject("customParams").getLongValue("value"));
        assertEquals("BOC_DC", editor.getJSONObject("customParams").getString("number"));
        // The refresh is the third operation recorded.
        assertEquals("refresh", shown.getJSONArray("operations").getJSONObject(2).getString("operateKey"));
        assertFalse(shown.getJSONObject("visible").getBooleanValue("tblnew"));
    }
}
