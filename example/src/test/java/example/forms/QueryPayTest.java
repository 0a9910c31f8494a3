/*
 * Runs the payment query plugin twice, once with its script's search by account and date range and
 * once with that search replaced by one whose trans_date is empty. It checks the rows, their order
 * and status text, the page cache count, the cell colours, and the two log forms opened for a
 * payment.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

import org.junit.Test;

import example.Forms;

public class QueryPayTest {

    /**
     * The account's payments of the days searched, newest batch first, coloured by status; the
     * route and the message logs of a payment open.
     */
    @Test
    public void paymentsOfTheAccountWithColoursAndLogLinks() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.pay.QueryPayPlugin", FormScripts.read("query_pay.json"));
        assertEquals("[]", shown.getString("errors"));
        // The one tip asks for an account, and rows are still listed, so a later search names one.
        assertEquals("tip:请选择账号。\n", FormScripts.messages(shown));
        JSONArray rows = shown.getJSONArray("rows");
        assertEquals(2, rows.size());
        // Row 0 is payment 9171, the newer batch.
        assertEquals(9171L, rows.getJSONObject(0).getLongValue("number"));
        assertEquals("交易成功", rows.getJSONObject(1).getString("status_msg"));
        // reversed1 comes back as the string "true".
        assertEquals("true", rows.getJSONObject(1).getString("reversed1"));
        // The page cache count is the row count held as a string.
        assertEquals("2", shown.getJSONObject("pageCache").getString("page_data_data_count"));
        JSONArray styles = shown.getJSONObject("controlStates").getJSONObject("billlistap").getJSONArray("cellStyles");
        // cellStyles is one flat list, and entries 0 and 2 carry the red and green fore colours.
        assertEquals("#FB2323", styles.getJSONObject(0).getString("foreColor"));
        assertEquals("#1BA854", styles.getJSONObject(2).getString("foreColor"));
        JSONArray forms = shown.getJSONArray("shownForms");
        assertEquals("aqap_pay_route_log", forms.getJSONObject(0).getString("formId"));
        // The route log is opened by payment id 9170, and the message log by the bank batch
        // sequence of the same payment.
        assertEquals("9170", forms.getJSONObject(0).getJSONObject("customParams").getString("id"));
        assertEquals("aqap_new_log", forms.getJSONObject(1).getString("billFormId"));
        assertEquals("JLB9170", forms.getJSONObject(1).getJSONObject("customParams").getString("bank_batch_seq_id"));
    }

    /** A search with the dates cleared lists the account's payments of today. */
    @Test
    public void searchWithoutDatesListsToday() throws Exception {
        JSONObject script = JSON.parseObject(FormScripts.read("query_pay.json"));
        // An empty trans_date array with account 6150 clears the dates but keeps the account.
        script.put("events", JSON.parseArray("[{\"search\": {\"trans_date\": [], \"bank_acnt.number\": 6150}}]"));
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.pay.QueryPayPlugin", script.toJSONString());
        assertEquals("[]", shown.getString("errors"));
        // The first ten characters have the same yyyy-MM-dd form as LocalDate.toString, so
        // matching them proves that the search started today.
        assertEquals(LocalDate.now().toString(), shown.getJSONObject("pageCache").getString("startDateTime").substring(0, 10));
    }
}
