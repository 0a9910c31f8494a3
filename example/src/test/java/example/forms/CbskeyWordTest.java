/*
 * Replays the keyword script through the CBS keyword plugin, then checks the refusal tip and that
 * the new keyword reached the store.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CbskeyWordTest {

    /** A keyword already kept is refused (spaces ignored); a new one is saved. */
    @Test
    public void repeatedKeywordIsRefusedNewOneSaved() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.usewordkey.CbskeyWordPlugin", FormScripts.read("cbs_keyword.json"));
        // A single tip line means that only the repeated keyword was refused.
        assertEquals("tip:已存在相同的银行名称。\n", FormScripts.messages(shown));
        // The record is loaded by an equality filter on bank_key, and a non-null result shows that
        // the save went through.
        assertNotNull(BusinessDataServiceHelper.loadSingle("aqap_bank_cbs_word_bill", "", new QFilter[]{new QFilter("bank_key", "=", "浙江泰隆商业银行")}));
    }
}
