/*
 * Runs the extra-field add plugin over the gateway data with a scripted form session. It then
 * checks the combo items shown, the messages in the order raised, the record that was saved and
 * the data handed back.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveExtraFieldTest {

    /** The combo lists the bank's detail business codes; field and interface are required; a repeat is refused. */
    @Test
    public void comboFromBankBundleSaveAndRepeat() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.detail.saveExtraFieldPlugin", FormScripts.read("detail_extra_add.json"));
        // The combo holds exactly one item, and 200110 serves as both its caption and its value.
        assertEquals("[{\"caption\":{\"zh_CN\":\"200110\"},\"value\":\"200110\"}]",
                JSON.toJSONString(shown.getJSONObject("controlStates").getJSONObject("combofield").get("comboItems")));
        // The messages show, in order, a missing extension field, a missing detail interface, one
        // success and a refused repeat.
        assertEquals("tip:扩展字段为必填项。\nerror:保存失败，交易明细接口必选。\ntip:新增成功。\nerror:保存失败，扩展字段重复。\n", FormScripts.messages(shown));
        // The record is found by its number, which is the bank version JLB_CMS, a bar, then the
        // field.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle("detail_extra_field_r", "", new QFilter[]{new QFilter("number", "=", "JLB_CMS|payer_bank")});
        assertEquals("200110", saved.getString("detail_interface"));
        assertEquals("JLB_CMS", saved.getString("bank_version_id"));
        assertEquals("对方开户行", saved.getString("description"));
        // The return data stays create_success even though the last save in the script was
        // refused.
        assertEquals("create_success", shown.getString("returnData"));
    }
}
