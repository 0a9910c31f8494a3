/*
 * Submits a mock payment through the mock pay test plugin and reads the batch sequence the form
 * shows. It then loads the stored mock payments of that batch to check their status, payee
 * account, amount and route tag.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MockPayTestTest {

    /** The payment is checked and routed like a real one, packed for its bank and kept as a mock payment. */
    @Test
    public void mockPaymentIsRoutedPackedAndStored() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.mock.pay.MockPayTestPlugin", FormScripts.read("mock_pay_test.json"));
        assertEquals("success:提交测试付款完成。\n", FormScripts.messages(shown));
        // The merge field is hidden after the submit.
        assertEquals(false, shown.getJSONObject("visible").getBooleanValue("merge"));
        // batch_seq is what links the form to the stored record.
        String batch = shown.getJSONObject("values").getString("batch_seq");
        DynamicObject[] stored = BusinessDataServiceHelper.load("aqap_bd_mock_payment", "", new QFilter[]{new QFilter("batch_seq", "=", batch)});
        assertEquals(1, stored.length);
        assertEquals("12", stored[0].getString("pay_status"));
        assertEquals("6229000000006102", stored[0].getString("income_accno"));
        // compareTo ignores scale where BigDecimal.equals does not, so 12.5 and 12.50 count as
        // equal here.
        assertEquals(0, stored[0].getBigDecimal("amount").compareTo(new java.math.BigDecimal("12.50")));
        // A non-empty route tag shows that routing ran for the mock payment.
        assertFalse(stored[0].getString("route_rec_tag").isEmpty());
    }
}
