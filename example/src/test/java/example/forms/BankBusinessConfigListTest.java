package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.orm.store.MemoryStore;

public class BankBusinessConfigListTest {

    /** A second record for a bank is refused; deleting the record also deletes the bank's settings. */
    @Test
    public void oneRecordPerBankAndDeleteRemovesItsProperties() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.paramsconfig.BankBusinessConfigListPlugin",
                FormScripts.read("bank_business_config.json"));
        // The tip comes from the refused second add; no other message is expected.
        assertEquals("tip:当前银行已经存在业务配置记录，请勿重复新增。\n", FormScripts.messages(shown));
        assertTrue(shown.getJSONArray("operations").getJSONObject(0).getBooleanValue("cancelled"));
        // Record 9401 and its property row 9411 must both be gone after the delete.
        assertNull(MemoryStore.find("aqap_bank_business", 9401L));
        assertNull(MemoryStore.find("aqap_object_properties", 9411L));
    }
}
