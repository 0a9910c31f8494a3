/*
 * Runs the connection info list plugin over its script and checks that the listed templates
 * include the sandbox host.
 */
package example.forms;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;

public class ConnectionsInfoListTest {

    @Test
    public void templatesAreListed() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.banklogin.ConnectionsInfoListPlugin",
                FormScripts.read("connections_info.json"));
        // The rows come back as one JSON string, so contains is a substring check over all of
        // them.
        assertTrue(shown.getString("rows").contains("sandbox.open.nbcb.com"));
    }
}
