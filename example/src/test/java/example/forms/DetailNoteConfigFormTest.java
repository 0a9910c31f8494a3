/*
 * Runs the note selection form plugin, whose script tries mixed logic and then confirms, and
 * checks the error, that the form closed and the field list it returned.
 */
package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;

public class DetailNoteConfigFormTest {

    /** Mixed logic is refused; OK returns the note fields with one logic and closes. */
    @Test
    public void mixedLogicRefusedOkReturnsFields() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.paramsconfig.DetailNoteConfigFormPlugin", FormScripts.read("detail_note_select.json"));
        // A single error line means that the mixed choice was refused once and that the later
        // confirm raised no message.
        assertEquals("error:逻辑配置只能选择相同的，请检查。\n", FormScripts.messages(shown));
        assertEquals(true, shown.getBooleanValue("closed"));
        // returnData is an array of field objects, and index 1 is the second field, with its id as
        // a string and the shared logic "and".
        JSONObject second = shown.getJSONArray("returnData").getJSONObject(1);
        assertEquals("purpose", second.getString("field"));
        assertEquals("用途", second.getString("name"));
        assertEquals("9261", second.getString("id"));
        assertEquals("and", second.getString("logic"));
    }
}
