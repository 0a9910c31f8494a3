/*
 * Runs the add-bank list plugin and checks that the bank list form opens, that enabling succeeds
 * and how bank 9001 ends up stored.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;

public class EbcAddBankTest {

    @Test
    public void chosenBankIsEnabledAndAudited() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin", FormScripts.read("ebc_add_bank.json"));
        assertEquals("aqap_bank_list", shown.getJSONArray("shownForms").getJSONObject(0).getString("formId"));
        assertEquals("success:启用成功。\n", FormScripts.messages(shown));
        // After enabling, bank 9001 has enable "1" and status "C".
        DynamicObject bank = MemoryStore.find("aqap_bank", 9001L);
        assertEquals("1", bank.getString("enable"));
        assertEquals("C", bank.getString("status"));
    }
}
