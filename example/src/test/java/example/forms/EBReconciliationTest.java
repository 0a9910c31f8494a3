/*
 * Runs the reconciliation rule list plugin, whose script disables rules and then deletes one. The
 * test checks the messages, the stored state and the history row that the delete writes to
 * aqap_rc_history_rule.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.orm.store.MemoryStore;

public class EBReconciliationTest {

    /** A preset rule is not disabled, another is; delete keeps a history row. */
    @Test
    public void disablePresetRefusedDeleteKeepsHistory() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.reconciliation.EBReconciliationPlugin", FormScripts.read("reconciliation_rule_list.json"));
        // Three messages: the preset is refused, one change succeeds, and one finds the rule
        // already disabled.
        assertEquals("tip:预设数据不允许禁用。\nsuccess:数据状态变更成功。\ntip:数据已为禁用状态。\n", FormScripts.messages(shown));
        // Rule 9250 still has state "1" after the run.
        assertEquals("1", MemoryStore.find("aqap_reconciliation_rule", 9250L).getString("state"));
        // Rule 9251 is gone from the rule entity, but a history row found by its number R9251
        // records the operation "delete" and state "0".
        assertNull(MemoryStore.find("aqap_reconciliation_rule", 9251L));
        DynamicObject history = BusinessDataServiceHelper.loadSingle("aqap_rc_history_rule", "", new QFilter[]{new QFilter("number", "=", "R9251")});
        assertEquals("delete", history.getString("operate"));
        assertEquals("0", history.getString("state"));
    }
}
