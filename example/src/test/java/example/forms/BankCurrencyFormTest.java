package example.forms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BankCurrencyFormTest {

    /** The ISO currency fills number and name; the mapping is saved and logged; a second one is refused. */
    @Test
    public void mappingSavedOnceAndLogged() throws Exception {
        // The script adds USD twice; the tip comes from the second attempt.
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.iso.BankCurrencyFormPlugin", FormScripts.read("bank_currency_form.json"));
        assertEquals("tip:当前银行已经存在此币种映射记录，请勿重复添加。\n", FormScripts.messages(shown));
        assertEquals("美元", shown.getJSONObject("values").getString("name"));
        DynamicObjectCollection rows = QueryServiceHelper.query("aqap_bank_currency", "number,bank_currency",
                new QFilter[]{new QFilter("bank_version.number", "=", "NBB_OPA"), new QFilter("number", "=", "USD")});
        // Exactly one mapping shows that the refused add stored nothing.
        assertEquals(1, rows.size());
        assertEquals("USD", rows.get(0).getString("bank_currency"));
        // Only the first log row is read, so this entry must come first.
        assertEquals("银行版本：NBB_OPA，新增ISO币种[USD]映射银行币种[USD]。",
                QueryServiceHelper.query("bos_operationlog", "opdescription", new QFilter[0]).get(0).getString("opdescription"));
    }
}
