/*
 * Runs the IP white list plugin three times from one script: as written, with the address swapped
 * for the loopback address, and with the step that sets the remark removed. The first run saves.
 * The other two runs are stopped by a message, not by an error.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class IPWhiteListTest {

    @Test
    public void newAddressIsSavedEnabledAndARepeatIsRefused() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.safe.IPWhiteListPlugin", FormScripts.read("ip_white_list.json"));
        // An empty errors array means that the run raised nothing.
        assertEquals("[]", shown.getString("errors"));
        // The saved address is looked up by its number, which is the address itself.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle("aqap_white_list", "", new QFilter[]{new QFilter("number", "=", "10.1.2.3")});
        assertEquals("1", saved.getString("enable"));
        assertEquals("C", saved.getString("status"));

        JSONObject repeat = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.safe.IPWhiteListPlugin",
                FormScripts.read("ip_white_list.json").replace("10.1.2.3", "127.0.0.1"));
        assertEquals("IP地址已经存在。", repeat.getJSONArray("messages").getJSONObject(0).getString("text"));
        assertTrue(repeat.getJSONArray("operations").getJSONObject(0).getBooleanValue("cancelled"));

        JSONObject noRemark = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.safe.IPWhiteListPlugin",
                FormScripts.read("ip_white_list.json").replace("{\"set\": \"name\", \"value\": \"财务前置机\"},", ""));
        assertEquals("[]", noRemark.getString("errors"));
        assertEquals("请按要求填写“备注”。", noRemark.getJSONArray("messages").getJSONObject(0).getString("text"));
    }
}
