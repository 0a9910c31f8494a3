/*
 * Runs the instance registration list plugin and checks that node 9901 is stored as invalid and
 * that exactly one listed row is valid.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.orm.store.MemoryStore;

public class InstanceRegListTest {

    /** A refresh marks a node that no longer runs invalid and registers this one. */
    @Test
    public void refreshMarksDeadNodes() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.instance.InstanceRegListPlugin", FormScripts.read("instance_reg.json"));
        assertFalse(MemoryStore.find("aqap_instance_reg", 9901L).getBoolean("valid"));
        JSONArray rows = shown.getJSONArray("rows");
        // The count of rows whose valid is true must come to 1, the node that registers during
        // this run.
        int valid = 0;
        for (int i = 0; i < rows.size(); i++) {
            valid += rows.getJSONObject(i).getBooleanValue("valid") ? 1 : 0;
        }
        assertEquals(1, valid);
    }
}
