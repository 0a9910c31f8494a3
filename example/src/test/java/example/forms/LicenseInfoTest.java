/*
 * Runs the license info plugin and checks its zero counts, the expiry error and the detail page
 * form it opens.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;

public class LicenseInfoTest {

    /** The licence stand-in grants nothing: no licence in any module, and the term is over. */
    @Test
    public void showsNoLicence() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.license.LicenseInfoPlugin", FormScripts.read("license_info.json"));
        JSONObject values = shown.getJSONObject("values");
        assertEquals(0, values.getIntValue("total_count"));
        // The first entry row also has a license_count of 0.
        assertEquals(0, values.getJSONArray("entryentity").getJSONObject(0).getIntValue("license_count"));
        assertEquals("error:您的许可已到期，已不能使用银企云，请及时购买。\n", FormScripts.messages(shown));
        // The detail page is the second form shown, at index 1.
        assertEquals("aqap_license_detail_page", shown.getJSONArray("shownForms").getJSONObject(1).getString("formId"));
    }
}
