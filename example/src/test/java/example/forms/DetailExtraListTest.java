/*
 * Drives the detail extra field list plugin from one script in two ways. The first test uses the
 * script's own events, which open the add form and then delete one row. The second test replaces
 * the events with a single delete of two rows. Both tests check the success message and that the
 * deleted ids are gone from MemoryStore, and the row numbers join the bank version and the field
 * with "|".
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.orm.store.MemoryStore;

public class DetailExtraListTest {

    /** New opens the add form for the focused bank; delete removes the field by its number. */
    @Test
    public void newOpensAddFormDeleteRemovesField() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.detail.DetailExtraPlugin", FormScripts.read("detail_extra_list.json"));
        // The add form is the first form shown, and its customParams carry the bank's
        // bankVersionID and addnew "1".
        JSONObject form = shown.getJSONArray("shownForms").getJSONObject(0);
        assertEquals("detail_extra_field_add", form.getString("formId"));
        assertEquals("JLB_CMS", form.getJSONObject("customParams").getString("bankVersionID"));
        assertEquals("1", form.getJSONObject("customParams").getString("addnew"));
        assertEquals("success:删除成功。\n", FormScripts.messages(shown));
        // After 9241 goes, one row is left in the list.
        assertNull(MemoryStore.find("detail_extra_field_r", 9241L));
        assertEquals(1, shown.getJSONArray("rows").size());
    }

    /** Delete of several rows removes each of their fields. */
    @Test
    public void deleteOfSeveralRowsRemovesEachField() throws Exception {
        JSONObject script = JSON.parseObject(FormScripts.read("detail_extra_list.json"));
        // put replaces the whole event list, so only this delete runs, and each row carries both
        // its id and its number.
        script.put("events", JSON.parseArray("[{\"op\": \"delete\", \"rows\": [{\"id\": 9240, \"number\": \"NBB_OPA|memo2\"}, {\"id\": 9241, \"number\": \"NBB_OPA|memo4\"}]}]"));
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.detail.DetailExtraPlugin", script.toJSONString());
        assertEquals("success:删除成功。\n", FormScripts.messages(shown));
        assertNull(MemoryStore.find("detail_extra_field_r", 9240L));
        assertNull(MemoryStore.find("detail_extra_field_r", 9241L));
    }
}
