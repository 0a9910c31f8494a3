/*
 * Runs the pay limit editor plugin, whose script tries a count outside the range and then 50. It
 * checks the refusal, the limit row 9186, the limit_num of interface 9184 and that the form
 * closed.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.orm.store.MemoryStore;

public class PaylimitTest {

    /** A limit outside [2, 5000] is refused; one inside is kept and copied to the interface. */
    @Test
    public void limitIsCheckedAndStored() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.pay.PaylimitPlugin", FormScripts.read("pay_limit_edit.json"));
        assertEquals("tip:不支持修改,笔数范围应该在【2,5000】\n", FormScripts.messages(shown));
        // Both the limit table and the interface hold 50, so the accepted value is written to both
        // places.
        assertEquals(50, MemoryStore.find("t_aqap_pay_limit", 9186L).getInt("limit"));
        assertEquals(50, MemoryStore.find("aqap_pay_interface", 9184L).getInt("limit_num"));
        assertTrue(shown.getBooleanValue("closed"));
    }
}
