/*
 * Opens the log detail plugin with a scripted session and checks the log's header fields and the
 * text each tab shows.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;

public class ShowNewLogDetailTest {

    /** The log's header and, per tab opened, its entries in order (or the empty-data text). */
    @Test
    public void tabsShowTheEntriesOfTheLog() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.log.ShowNewLogDetailPlugin", FormScripts.read("new_log_detail.json"));
        JSONObject values = shown.getJSONObject("values");
        assertEquals("付款", values.getString("biz_name"));
        assertEquals("吉林银行", values.getString("bank_version"));
        // Each entry ends with CRLF, so one request gives one terminated line.
        assertEquals("请求：付款 12.50\r\n", values.getString("bussiness_request"));
        // The two bank entries appear as two lines, request before response.
        assertEquals("银行请求报文\r\n银行响应报文\r\n", values.getString("bank_log"));
        // A tab with no entries shows this text, not an empty string.
        assertEquals("暂无数据。", values.getString("bussiness_response"));
    }
}
