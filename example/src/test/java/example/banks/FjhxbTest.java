/*
 * Sends payments and salary-batch status queries through the gateway over an EwebBankServer and
 * checks each outcome against the fixture's ledger. It reuses GdnxsTest's static payAndQuery and
 * pay helpers, which build the request and poll until the status is final. Each test builds its
 * own fixture in start and closes it in stop. The last test changes a stored property, so the
 * salary query that follows runs without the value it needs.
 */
package example.banks;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.BankFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import stubs.bank.eweb.EwebBankServer;

/** 福建海峡银行 (FJHXB_DC) on the /eweb stand-in: same-bank payment and its status, salary batch status. */
public class FjhxbTest {

    /**
     * Payer in the successful same-bank test and payee in the refused payment.
     */
    static final String PAYER = "10030000000001";
    BankFixture fixture;

    @Before
    public void start() throws Exception {
        fixture = new BankFixture(new EwebBankServer(), "exchangePort", "FJHXB-L1");
    }

    @After
    public void stop() {
        fixture.close();
    }

    private List<PayDetail> querySalary() throws Exception {
        // Returns the details in the order the gateway lists them; the tests rely on that order
        // through get(0) and get(1).
        return ((QueryPayResponse) fixture.gateway.call("queryPay", BankFixture.request("fjhxb/salaryQuery.json"))).getBody().getDetails();
    }

    @Test
    public void sameBankPaymentAndItsStatus() throws Exception {
        BigDecimal payer = fixture.ledger.account(PAYER).balance;
        List<PayDetail> details = GdnxsTest.payAndQuery(fixture, BankFixture.request("fjhxb/pay.json"), PAYER, "FJHXB-PAY-1");
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // For example, a payer holding 10000.00 must end with 9200.00; compareTo ignores any scale
        // difference.
        assertEquals(0, payer.subtract(new BigDecimal("800.00")).compareTo(fixture.ledger.account(PAYER).balance));
    }

    @Test
    public void salaryBatchStatus() throws Exception {
        List<PayDetail> details = querySalary();
        // the bank paid 陈一; it refused 林二's row, whose name did not match the account
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals("BANK_FAIL", details.get(1).getEbStatus());
        // Only the paid row's account was credited; the refused row's account stays at zero.
        assertEquals(0, new BigDecimal("3000.00").compareTo(fixture.ledger.account("10030000000003").balance));
        assertEquals(0, BigDecimal.ZERO.compareTo(fixture.ledger.account("10030000000004").balance));
    }

    @Test
    public void bankRulesAndErrors() throws Exception {
        // a payment beyond the balance is refused and moves nothing
        BigDecimal before = fixture.ledger.account("10030000000002").balance;
        // Asks for 90000.00 from account 10030000000002 to PAYER, an amount larger than that
        // account's balance.
        String pay = GdnxsTest.pay("FJHXB-ERR-1", "10030000000002", PAYER, "福州示例科技有限公司", "福建海峡银行", "90000.00");
        List<PayDetail> details = GdnxsTest.payAndQuery(fixture, pay, "10030000000002", "FJHXB-ERR-1");
        assertEquals("BANK_FAIL", details.get(0).getEbStatus());
        assertEquals(0, before.compareTo(fixture.ledger.account("10030000000002").balance));

        // without the salary enterprise number the bank answers EBLN3002 and the batch stays unconfirmed
        DynamicObject code = BusinessDataServiceHelper.loadSingle("aqap_object_properties", "",
                new QFilter[]{new QFilter("attr_key", "=", "fjhxb_dc_salary_code")});
        code.set("attr_value", "");
        SaveServiceHelper.save(new DynamicObject[]{code});
        details = querySalary();
        // The gateway cannot settle the batch, so it keeps the bank's code as the bank status and
        // leaves the item unknown.
        assertEquals("BANK_UNKNOWN", details.get(0).getEbStatus());
        assertEquals("EBLN3002", details.get(0).getBankStatus());
    }
}
