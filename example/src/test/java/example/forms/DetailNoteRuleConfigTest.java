/*
 * Replays the note rule edit script through its plugin: two refused attempts and then a save. The
 * saved record is then looked up in MemoryStore by the id left in the form's values.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;

public class DetailNoteRuleConfigTest {

    /** Mixed logic and a second rule for the same interface are refused; the rule saved joins its fields. */
    @Test
    public void ruleSavedWithJoinedFields() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.paramsconfig.DetailNoteRuleConfigPlugin", FormScripts.read("detail_note_rule.json"));
        // An error and then a tip, in event order; the tip refuses a second rule for the same
        // interface code.
        assertEquals("error:逻辑配置只能选择相同的，请检查。\ntip:接口代码已存在摘要取值规则，请勿重复新增。\n", FormScripts.messages(shown));
        // values.id is the id under which the save stored the record.
        DynamicObject saved = MemoryStore.find("aqap_detail_note_config", shown.getJSONObject("values").getLong("id"));
        assertEquals("memo/purpose", saved.getString("field_name"));
        assertEquals("NBB_OPA", saved.getString("bank_version"));
        // The number starts with the bank version followed by an underscore.
        assertEquals(true, saved.getString("number").startsWith("NBB_OPA_"));
        // There are two rule entries, one for each field in memo/purpose.
        assertEquals(2, saved.getDynamicObjectCollection("aqap_detail_note_rule").size());
    }
}
