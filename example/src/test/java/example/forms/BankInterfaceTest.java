package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;

public class BankInterfaceTest {

    /** A class that does not load is not saved; "check" fills name and bank code from a loaded one, which saves. */
    @Test
    public void saveOnlyLoadableClassAndCheckFillsNameAndCode() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.bank.BankInterfacePlugin", FormScripts.read("bank_interface.json"));
        // The same tip appears once for each attempt with the class that does not load.
        String missing = "kd.ebg.aqap.banks.jlb.cms.services.detail.NoSuchImpl不存在，请检查【接口实现类名】参数值。\n";
        assertEquals("tip:" + missing + "tip:" + missing + "success:检测通过。\n", FormScripts.messages(shown));
        // Only the first operation, the save of the missing class, is cancelled.
        assertEquals(true, shown.getJSONArray("operations").getJSONObject(0).getBooleanValue("cancelled"));
        DynamicObject stored = MemoryStore.find("aqap_pay_interface", 9230L);
        assertEquals("kd.ebg.aqap.banks.jlb.cms.services.detail.DetailImpl", stored.getString("class_name"));
        assertEquals("查询账户明细(200110交易)", stored.getString("name"));
        assertEquals("200110", stored.getString("bank_code"));
        // Only the prefix is fixed: the bank version and an underscore.
        assertEquals(true, stored.getString("number").startsWith("JLB_CMS_"));
    }
}
