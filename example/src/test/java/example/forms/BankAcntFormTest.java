/*
 * Runs the bank-account form plugin through a scripted form session on the gateway data. It then
 * checks what reaches the in-memory store: the account row and its key/value attributes kept in
 * aqap_object_properties under the account number.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BankAcntFormTest {

    /**
     * The plugin is named by its class name, as Forms.run takes it.
     */
    private static final String PLUGIN = "kd.ebg.aqap.formplugin.plugin.accno.BankAcntFormPlugin";

    private static String attribute(String accNo, String key) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle("aqap_object_properties", "", new QFilter[]{
                new QFilter("object_id", "=", accNo), new QFilter("attr_key", "=", key)});
        // A missing attribute gives null, so the assertions fail with null rather than throwing.
        return row == null ? null : row.getString("attr_value");
    }

    @Test
    public void newAccountIsSavedWithItsBankAttributes() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", PLUGIN, FormScripts.read("bank_acnt_form.json"));
        // An empty string means the form showed no message at all.
        assertEquals("", FormScripts.messages(shown));
        DynamicObject acnt = BusinessDataServiceHelper.loadSingle("aqap_bank_acnt", "", new QFilter[]{new QFilter("number", "=", "9000000003")});
        assertEquals("NBB_OPA-9", acnt.getString("bank_login.number"));
        assertEquals(1, acnt.getInt("has_receipt"));
        assertEquals("U01", attribute("9000000003", "code"));
        assertEquals("normal", attribute("9000000003", "bank_accType"));
    }

    @Test
    public void duplicateNewNumberReEnablesTheDisabledAccount() throws Exception {
        // The number 9000000001 is changed to one already in the data. The save operation is
        // cancelled, yet a success message is shown.
        JSONObject shown = Forms.run("data/gateway.json", PLUGIN, FormScripts.read("bank_acnt_form.json").replace("9000000003", "9000000001"));
        assertTrue(shown.getJSONArray("operations").getJSONObject(0).getBooleanValue("cancelled"));
        assertEquals("success:保存成功。\n", FormScripts.messages(shown));
        // Row 9201 is the existing account; the test expects it enabled again, with the form's
        // name and login, rather than a new row.
        DynamicObject acnt = MemoryStore.find("aqap_bank_acnt", 9201L);
        assertEquals("1", acnt.getString("enable"));
        assertEquals("新开账户", acnt.getString("name"));
        assertEquals("NBB_OPA-9", acnt.getString("bank_login.number"));
        assertEquals("true", attribute("9000000001", "bank_isReceipt"));
        assertEquals("U01", attribute("9000000001", "code"));
    }
}
