package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BankLoginFormTest {

    /**
     * Shortens lookups of one row by any number of filters.
     */
    private static DynamicObject one(String entity, QFilter... filters) {
        return BusinessDataServiceHelper.loadSingle(entity, "", filters);
    }

    /**
     * A new login of the bank version gets its next number and the version's fields; saving stores
     * the login, its parameters and the uploaded certificate; the connection test reaches the
     * address typed; a connection template fills the address.
     */
    @Test
    public void newLoginIsSavedTestedAndTakesATemplate() throws Exception {
        // Port 0 takes a free local port. The socket only has to accept the connection test, and
        // it closes when the block ends.
        try (ServerSocket bank = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            String script = FormScripts.read("bank_login_form.json").replace("127.0.0.1:1", "127.0.0.1:" + bank.getLocalPort());
            JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.banklogin.BankLoginFormPlugin", script);

            String number = shown.getJSONObject("values").getString("number");
            // The version's logins already go up to NBB_OPA-9, so the next one is NBB_OPA-10.
            assertEquals("NBB_OPA-10", number);
            assertEquals("success:" + number + "测试连接成功。\n", FormScripts.messages(shown));
            DynamicObject login = one("aqap_bank_login", new QFilter("number", "=", number));
            assertEquals("0", login.getString("config_type"));
            assertEquals("C9002", one("aqap_bank_login_config", new QFilter("number", "=", number),
                    new QFilter("bank_config_id", "=", "custId")).getString("bank_config_value"));
            // The ip parameter holds the host part only.
            assertEquals("127.0.0.1", one("aqap_bank_login_config", new QFilter("number", "=", number),
                    new QFilter("bank_config_id", "=", "ip")).getString("bank_config_value"));
            assertNotNull(one("aqap_bd_cert", new QFilter("bank_login_id", "=", number), new QFilter("file_name", "=", "open.pub")));
            assertEquals("aqap_connections_info", shown.getJSONArray("shownForms").getJSONObject(0).getString("formId"));
            // The chosen template replaces ip with its own host.
            assertEquals("sandbox.open.nbcb.com", shown.getJSONObject("values").getJSONObject("ip").getString("number"));
        }
    }
}
