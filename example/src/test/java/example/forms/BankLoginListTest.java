/*
 * Runs the bank login list plugin through Forms.run against the gateway data, then checks the
 * shown messages, the records in MemoryStore and the rows and forms the view recorded. One config
 * row is put into the script's data first, and its exchange port points at a local server socket.
 * The socket has to be open before Forms.run so that the connection test has something to reach.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import example.Forms;
import kd.bos.orm.store.MemoryStore;

public class BankLoginListTest {

    private static final String PLUGIN = "kd.ebg.aqap.formplugin.plugin.banklogin.BankLoginListPlugin";

    /**
     * A login still used by an account stays; a free one is disabled with its parameters gone; the
     * connection test reaches the login's address; the keyword tab opens for the focused bank.
     */
    @Test
    public void deleteTestConnectionAndKeywordTab() throws Exception {
        // Port 0 makes the system pick a free port, bound to loopback with a backlog of 5;
        // try-with-resources keeps it listening for the whole run and closes it afterwards.
        try (ServerSocket bank = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            JSONObject script = JSON.parseObject(FormScripts.read("bank_login_list.json"));
            // The exchangePort value is the socket's real port, so the success message for
            // NBB_OPA-9 depends on this row; put replaces any data key the script already had.
            script.put("data", JSON.parseObject("{\"aqap_bank_login_config\": [{\"id\": 9112, \"number\": \"NBB_OPA-9\", \"custom_id\": \"T100\","
                    + " \"bank_config_id\": \"exchangePort\", \"bank_config_value\": \"" + bank.getLocalPort() + "\", \"config_type\": \"ebg\"}]}"));
            JSONObject shown = Forms.run("data/gateway.json", PLUGIN, script.toJSONString());

            // The messages come in event order, first the refused delete and then the connection
            // success, each as type, colon, text and newline as FormScripts.messages joins them.
            assertEquals("tip:删除前置机NBB_OPA-9失败，当前前置机关联了银行账户，请先删除或者移交相关账户至其他主前置机。\n"
                    + "success:NBB_OPA-9测试连接成功。\n", FormScripts.messages(shown));
            // Login 9102 ends disabled with "0" and its config row 9121 is gone, while 9101 keeps
            // "1".
            assertEquals("0", MemoryStore.find("aqap_bank_login", 9102L).getString("enable"));
            assertNull(MemoryStore.find("aqap_bank_login_config", 9121L));
            assertEquals("1", MemoryStore.find("aqap_bank_login", 9101L).getString("enable"));
            assertTrue(shown.getString("rows").contains("NBB_OPA-9"));
            assertTrue(!shown.getString("rows").contains("NBB_OPA-8"));
            JSONObject tab = shown.getJSONArray("shownForms").getJSONObject(0);
            assertEquals("aqap_bank_same_word_bill", tab.getString("formId"));
            assertEquals("6600", tab.getJSONObject("customParams").getString("bankVersionId"));
        }
    }
}
