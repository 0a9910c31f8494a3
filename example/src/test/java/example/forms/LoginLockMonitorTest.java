package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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
        cluster.createNode("/ebg/lock/NBB_OPA-9");
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.monitor.LoginLockMonitorPlugin", FormScripts.read("login_lock_monitor.json"));
        assertEquals("success:前置机锁Zookeeper临时节点清理完成。\n", FormScripts.messages(shown));
        assertFalse(cluster.isExistedNode("/ebg/lock/NBB_OPA-9"));
        assertNull(MemoryStore.find("aqap_login_lock_monitor", 9801L));
    }
}
