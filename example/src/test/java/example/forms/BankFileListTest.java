package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.cache.CacheFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BankFileListTest {

    /** A file opens in its own page and downloads (one at a time); a deleted file is gone and the deletion logged. */
    @Test
    public void fileIsShownDownloadedAndDeleted() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.bank.BankFileListPlugin", FormScripts.read("bank_file_list.json"));
        // The error is from asking to download several files at once; the success is from the
        // delete.
        assertEquals("error:仅支持下载单个文件，请重新选择。\nsuccess:删除成功。\n", FormScripts.messages(shown));
        assertEquals("9187", shown.getJSONArray("shownForms").getJSONObject(0).getJSONObject("customParams").getString("file_primary_key"));
        String url = shown.getJSONArray("downloads").getString(0);
        // The download URL is the key into the temp file cache; the bytes are read with the
        // default charset.
        assertEquals("20261201|6229000000006101|100.00", new String(CacheFactory.getCommonCacheFactory().getTempFileCache().get(url)));
        assertNull(MemoryStore.find("aqap_bank_file", 9188L));
        // The log text names both the user and the deleted file.
        assertNotNull(BusinessDataServiceHelper.loadSingle("bos_operationlog", "", new QFilter[]{
                new QFilter("opdescription", "=", "用户:管理员删除了银行文件:receipt_20261202.txt。")}));
    }
}
