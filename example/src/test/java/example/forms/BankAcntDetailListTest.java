package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Paths;
import java.time.LocalDate;

import org.junit.Test;

import example.Forms;
import kd.bos.orm.store.MemoryStore;
import stubs.bank.Ledger;
import stubs.bank.cms.CmsServer;
import stubs.bank.proxy.ProxyServer;

/**
 * Runs the account detail list plugin against the gateway data and checks its messages, stored
 * flags and shown rows.
 */
public class BankAcntDetailListTest {

    private static final String PLUGIN = "kd.ebg.aqap.formplugin.plugin.detail.BankAcntDetailListPlugin";

    /** The script with other events. */
    private static String script(String events) throws Exception {
        // Only the events are swapped; the rest of the stored script is kept, so each test drives
        // its own event sequence.
        JSONObject script = JSON.parseObject(FormScripts.read("bank_acnt_detail.json"));
        script.put("events", JSON.parseArray(events));
        return script.toJSONString();
    }

    private static String search(LocalDate from, LocalDate to) {
        // LocalDate prints as yyyy-MM-dd, so the range reads like ["2026-12-01", "2026-12-05"] for
        // account 6150 and currency 9192.
        return "{\"search\": {\"bank_acnt.id\": 6150, \"bank_currency.id\": 9192, \"trans_date\": [\"" + from + "\", \"" + to + "\"]}}";
    }

    /**
     * A suspected duplicate is confirmed, a plain one is not; the download asks the bank (JLB_CMS on
     * the CMS stand-in) and shows its details.
     */
    @Test
    public void storedDetailsConfirmAndDownloadFromTheBank() throws Exception {
        Ledger ledger = Ledger.load(Paths.get("data/ledger.json"));
        // Both servers close when the block ends, even if an assertion fails.
        try (CmsServer bank = new CmsServer(); ProxyServer proxy = new ProxyServer()) {
            JSONObject script = JSON.parseObject(FormScripts.read("bank_acnt_detail.json"));
            // This replaces the whole data section. The values returned by start become the
            // exchangePort and frontProxy_Port of login jlbcms01, so the plugin reaches these
            // servers.
            script.put("data", JSON.parseObject("{\"aqap_bank_login_config\": ["
                    + "{\"id\": 6111, \"number\": \"jlbcms01\", \"custom_id\": \"T100\", \"bank_version_id\": \"JLB_CMS\", \"bank_config_id\": \"exchangePort\", \"bank_config_value\": \""
                    + bank.start(ledger, 0) + "\"},"
                    + "{\"id\": 6114, \"number\": \"jlbcms01\", \"custom_id\": \"T100\", \"bank_version_id\": \"JLB_CMS\", \"bank_config_id\": \"frontProxy_Port\", \"bank_config_value\": \""
                    + proxy.start(ledger, 0) + "\"}]}"));
            JSONObject shown = Forms.run("data/gateway.json", PLUGIN, script.toJSONString());

            // Messages follow the event order: the confirm tip first, then the download success.
            assertEquals("tip:当前交易明细记录非疑似重复。\nsuccess:操作成功。\n", FormScripts.messages(shown));
            assertEquals(0, MemoryStore.find("aqap_bd_detailinfo", 9190L).getInt("is_key_repeat"));
            assertEquals("1", MemoryStore.find("aqap_bd_detailinfo", 9190L).getString("is_confirm"));
            JSONArray rows = shown.getJSONArray("rows");
            assertEquals(2, rows.size());
            assertEquals("6229000000006101", rows.getJSONObject(0).getString("acc_no"));
            // compareTo ignores scale, unlike BigDecimal.equals, so 1200.5 and 1200.50 count as
            // equal.
            assertEquals(0, rows.getJSONObject(0).getBigDecimal("debit_amount").compareTo(new java.math.BigDecimal("1200.50")));
            assertEquals(0, rows.getJSONObject(1).getBigDecimal("credit_amount").compareTo(new java.math.BigDecimal("30000.00")));
        }
    }

    /** The stored details of an account and its days. */
    @Test
    public void storedDetails() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", PLUGIN, script("[{\"search\": {\"bank_acnt.id\": 6152, \"bank_currency.id\": 9192,"
                + " \"trans_date\": [\"2026-12-01\", \"2026-12-05\"]}}]"));
        JSONArray rows = shown.getJSONArray("rows");
        assertEquals(2, rows.size());
        // The row id is the account number and the detail record id 9190 joined by an underscore.
        assertEquals("6229000000006199_9190", rows.getJSONObject(0).getString("id"));
        assertEquals(1, rows.getJSONObject(0).getIntValue("is_key_repeat"));
        assertEquals("CNY", rows.getJSONObject(1).getJSONObject("currencyfield").getString("number"));
        // The page cache keeps the count as text.
        assertEquals("2", shown.getJSONObject("pageCache").getString("page_data_data_count"));
    }

    /** A search needs an account; it may not start more than 3 months back nor span more than 30 days. */
    @Test
    public void dateRangeLimits() throws Exception {
        // Dates are relative to today, so the limits hold whatever day the test runs.
        LocalDate today = LocalDate.now();
        // Each op checks the search before it: none yet asks for an account; 100 to 95 days back
        // is over 3 months; 40 days back to today spans 41 days, over 30.
        JSONObject shown = Forms.run("data/gateway.json", PLUGIN, script("[{\"op\": \"donothing\"},"
                + search(today.minusDays(100), today.minusDays(95)) + ", {\"op\": \"donothing\"},"
                + search(today.minusDays(40), today) + ", {\"op\": \"download_from_bank\"}]"));
        assertEquals("tip:请选择账号。\ntip:当前不允许查询3个月之前的交易明细记录。\ntip:查询的时间跨度不能超过30天。\n", FormScripts.messages(shown));
    }
}
