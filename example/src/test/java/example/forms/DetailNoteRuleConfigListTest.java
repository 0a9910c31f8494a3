/*
 * Loads the note rule list plugin, then checks both the listed rows and the records it stored. For
 * bank JLB_CMS exactly one rule config is made from its note settings.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DetailNoteRuleConfigListTest {

    /** A bank with note settings but no rule gets one from its settings, once, when the list loads. */
    @Test
    public void rulesMadeFromBankSettings() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.paramsconfig.DetailNoteRuleConfigListPlugin", FormScripts.read("detail_note_rule_list.json"));
        // The list shows two rows once it has loaded.
        assertEquals(2, shown.getJSONArray("rows").size());
        DynamicObject[] made = BusinessDataServiceHelper.load("aqap_detail_note_config", "", new QFilter[]{new QFilter("bank_version", "=", "JLB_CMS")});
        // A length of 1 shows that the rule is made once and not once per setting.
        assertEquals(1, made.length);
        // field_name joins the setting fields with "/", and each field gets one child rule entry,
        // two here, under group 6100.
        assertEquals("memo/purpose", made[0].getString("field_name"));
        assertEquals(6100L, made[0].getLong("group"));
        assertEquals(2, made[0].getDynamicObjectCollection("aqap_detail_note_rule").size());
    }
}
