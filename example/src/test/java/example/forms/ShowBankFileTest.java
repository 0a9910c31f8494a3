/*
 * Opens the bank file viewer with a scripted session and checks that the file's text appears in
 * file_content. It also checks that the first download URL keys the same bytes in the temporary
 * file cache.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.cache.CacheFactory;

public class ShowBankFileTest {

    @Test
    public void contentIsShownAndDownloads() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.bank.ShowBankFilePlugin", FormScripts.read("show_bank_file.json"));
        assertEquals("20261201|6229000000006101|100.00", shown.getJSONObject("values").getString("file_content"));
        String url = shown.getJSONArray("downloads").getString(0);
        assertEquals("20261201|6229000000006101|100.00", new String(CacheFactory.getCommonCacheFactory().getTempFileCache().get(url)));
    }
}
