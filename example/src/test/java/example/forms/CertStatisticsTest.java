/*
 * Adds one certificate that expires ten days from now to the statistics script, runs the
 * statistics plugin, and checks the three counters against the entry rows. The rows are read as
 * ordered with the expired ones first, so the first certificate that expires soon sits at index
 * expire_count.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import example.Forms;

public class CertStatisticsTest {

    /** Certificates are split into expired, expiring within 30 days and the rest. */
    @Test
    public void certificatesAreSortedByExpiry() throws Exception {
        JSONObject script = JSON.parseObject(FormScripts.read("cert_statistics.json"));
        // 10L * 24 * 3600 * 1000 is ten days in milliseconds, and the date is built at run time,
        // so the row falls inside the 30-day window on whatever day the test runs.
        String soon = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000));
        script.put("data", JSON.parseObject("{\"aqap_bd_cert\": [{\"id\": 9703, \"type\": \"2\", \"cert_type\": \"2\","
                + " \"bank_config_name\": \"NBB_OPA-8\", \"file_name\": \"soon.cer\", \"expire_time\": \"" + soon + "\"}]}"));
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.index.CertStatisticsPlugin", script.toJSONString());

        JSONObject labels = shown.getJSONObject("controlStates");
        // Only the added row expires within 30 days, so beexpire_count is "1".
        assertEquals("1", labels.getJSONObject("beexpire_count").getString("text"));
        // The added row is not yet expired, so at least one expired certificate must come from the
        // rest of the run's data.
        assertTrue(labels.getJSONObject("expire_count").getIntValue("text") >= 1);
        JSONArray rows = shown.getJSONObject("values").getJSONArray("entryentity");
        // cert_count equals the number of entry rows, so every certificate gets a row.
        assertEquals(labels.getJSONObject("cert_count").getIntValue("text"), rows.size());
        int expired = labels.getJSONObject("expire_count").getIntValue("text");
        // With expire_count 2, for example, rows 0 and 1 are expired and row 2 is the first
        // expiring one, the added NBB_OPA-8 certificate.
        assertEquals("NBB_OPA-8", rows.getJSONObject(expired).getString("cert_name"));
        assertTrue(rows.getJSONObject(expired).getString("type").endsWith("天后过期。"));
        // The run ends with the certificate bill form shown.
        assertEquals("aqap_bd_cert", shown.getJSONArray("shownForms").getJSONObject(0).getString("billFormId"));
    }
}
