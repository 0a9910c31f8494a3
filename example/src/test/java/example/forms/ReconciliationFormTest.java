/*
 * Runs the reconciliation rule form plugin, whose script tries to disable a preset rule, then
 * saves a rule like a stored one, then saves one with another node path. It checks both tips and
 * the saved record, found by the form's id.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;

public class ReconciliationFormTest {

    /** A disabled preset rule and a rule like a stored one are refused; another node path is saved. */
    @Test
    public void presetAndDuplicateRefused() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.reconciliation.ReconciliationFormPlugin", FormScripts.read("reconciliation_rule_form.json"));
        assertEquals("tip:预设数据不允许禁用。\ntip:已存在当前银行接口对账码字段的规则。\n", FormScripts.messages(shown));
        DynamicObject saved = MemoryStore.find("aqap_reconciliation_rule", shown.getJSONObject("values").getLong("id"));
        // The record saved has node path Data/Detail and the number the form shows.
        assertEquals("Data/Detail", saved.getString("node_path"));
        assertEquals(shown.getJSONObject("values").getString("number"), saved.getString("number"));
    }
}
