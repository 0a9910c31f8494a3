package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;

public class BankAndAcntStatisticsTest {

    /** One row per enabled bank with its enabled, receipt and note accounts. */
    @Test
    public void accountsAreCountedPerBank() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.index.BankAndAcntStatisticsPlugin",
                FormScripts.read("bank_acnt_statistics.json"));
        // Expected counts come from the stored rows, so added accounts keep the test valid. The
        // test takes group 6600 to be the NBB_OPA row.
        int accounts = 0;
        int receipts = 0;
        for (DynamicObject acnt : MemoryStore.rows("aqap_bank_acnt")) {
            if ("1".equals(acnt.getString("enable")) && acnt.getLong("group.id") == 6600L) {
                accounts++;
                // Summing counts receipt accounts as long as has_receipt holds 0 or 1.
                receipts += acnt.getInt("has_receipt");
            }
        }
        JSONObject nbb = null;
        JSONArray rows = shown.getJSONObject("values").getJSONArray("entryentity");
        // The last NBB_OPA row wins; assertNotNull fails if there is none.
        for (int i = 0; i < rows.size(); i++) {
            if ("NBB_OPA".equals(rows.getJSONObject(i).getString("bank_version_id"))) {
                nbb = rows.getJSONObject(i);
            }
        }
        assertNotNull(nbb);
        assertEquals(accounts, nbb.getIntValue("acnt_num"));
        assertEquals(receipts, nbb.getIntValue("receipt_acnt_num"));
        assertEquals("aqap_bank_acnt", shown.getJSONArray("shownForms").getJSONObject(0).getString("billFormId"));
    }
}
