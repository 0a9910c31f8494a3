/*
 * Creates lock nodes through ClusterManager, runs the login lock monitor plugin, and then checks
 * that its delete removed both the monitor rows and their lock nodes. The nodes must exist before
 * Forms.run, or the assertFalse checks would pass without the plugin doing anything. The first
 * test uses the script's own row 9801. The second test adds row 9802 for a second node and
 * replaces the events with one delete of both rows.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.orm.store.MemoryStore;
import kd.ebg.egf.common.zookeeper.cluster.ClusterManager;

public class LoginLockMonitorTest {

    /** Deleting a lock row also removes its lock node. */
    @Test
    public void deleteRemovesTheLockNode() throws Exception {
        ClusterManager cluster = new ClusterManager();
        // The path created here is the lock node that the deleted row refers to.
        cluster.createNode("/ebg/lock/NBB_OPA-9");
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.monitor.LoginLockMonitorPlugin", FormScripts.read("login_lock_monitor.json"));
        assertEquals("success:前置机锁Zookeeper临时节点清理完成。\n", FormScripts.messages(shown));
        assertFalse(cluster.isExistedNode("/ebg/lock/NBB_OPA-9"));
        // The monitor row itself is also removed from MemoryStore.
        assertNull(MemoryStore.find("aqap_login_lock_monitor", 9801L));
    }

    /** Deleting several lock rows removes the lock node of each. */
    @Test
    public void deleteOfSeveralRowsRemovesEachLockNode() throws Exception {
        ClusterManager cluster = new ClusterManager();
        cluster.createNode("/ebg/lock/NBB_OPA-9");
        cluster.createNode("/ebg/lock/NBB_OPA-8");
        JSONObject script = JSON.parseObject(FormScripts.read("login_lock_monitor.json"));
        // lock_path ties row 9802 to the second node created above.
        script.put("data", JSON.parseObject("{\"aqap_login_lock_monitor\": [{\"id\": 9802, \"bank_version\": \"NBB_OPA\", \"bank_login\": \"NBB_OPA-8\","
                + " \"biz_type\": \"pay\", \"lock_path\": \"/ebg/lock/NBB_OPA-8\", \"node\": \"node1\"}]}"));
        // Both ids go in a single delete event, so both nodes must go in one operation.
        script.put("events", JSON.parseArray("[{\"op\": \"delete\", \"rows\": [{\"id\": 9801}, {\"id\": 9802}]}]"));
        Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.monitor.LoginLockMonitorPlugin", script.toJSONString());
        assertFalse(cluster.isExistedNode("/ebg/lock/NBB_OPA-9"));
        assertFalse(cluster.isExistedNode("/ebg/lock/NBB_OPA-8"));
    }
}
