/*
 * Drives the extra-field update plugin with a scripted session. It checks the refusal and the
 * success message, that nothing loads under the old number, and that the record under the new
 * number keeps the interface and bank version and carries the new description.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UpdateExtraFieldTest {

    /** A field another record holds is refused; a new name replaces the record, still under its bank version. */
    @Test
    public void renameReplacesRecord() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.detail.updateExtraFieldPlugin", FormScripts.read("detail_extra_update.json"));
        // The refusal comes first, so a clash with another record's field leaves the later rename
        // free to succeed.
        assertEquals("error:保存失败，扩展字段重复。\ntip:新增成功。\n", FormScripts.messages(shown));
        // Once renamed, the old number loads nothing, so no copy is left behind.
        assertNull(BusinessDataServiceHelper.loadSingle("detail_extra_field_r", "", new QFilter[]{new QFilter("number", "=", "NBB_OPA|memo2")}));
        DynamicObject saved = BusinessDataServiceHelper.loadSingle("detail_extra_field_r", "", new QFilter[]{new QFilter("number", "=", "NBB_OPA|memo3")});
        assertEquals("queryAccDetail", saved.getString("detail_interface"));
        assertEquals("NBB_OPA", saved.getString("bank_version_id"));
        assertEquals("备注3", saved.getString("description"));
    }
}
