/*
 * Runs the gateway's jobs for login jxnsbcmp01 against a CMS server and checks results against the
 * server's ledger, which all tests share through one CmsJobs. Payment tests record balances first
 * and assert only the change. One test also turns on the JXNSB_CMP bank setting
 * payment_fix_serial_num in the gateway's stored properties. It sends two payments that share a
 * business number and reads the second one's stored state from the database. The setting is reset
 * in a finally block so the other tests run without it.
 */
package example.banks;

import example.BankFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;

/** 江西农商银行 (JXNSB_CMP) on the CMS stand-in. */
public class JxnsbCmpTest {

    static final String PAYER = "6231000000006121";
    static final String PAYEE = "6231000000006122";
    /**
     * Created once per class in start and closed in stop.
     */
    static CmsJobs jobs;

    @BeforeClass
    public static void start() throws Exception {
        jobs = new CmsJobs("jxnsbcmp01");
    }

    @AfterClass
    public static void stop() {
        jobs.close();
    }

    static BigDecimal balance(String accNo) {
        return jobs.fixture.ledger.account(accNo).balance;
    }

    @Test
    public void balance() throws Exception {
        BatchBalanceResponse response = (BatchBalanceResponse) jobs.call("balance", BankFixture.request("jxnsb/balance.json"));
        assertNull(response.getException());
        assertEquals(0, balance(PAYER).compareTo(new BigDecimal(response.getBody().getBalances().get(0).getCurrentBalance())));
    }

    @Test
    public void details() throws Exception {
        DetailResponse response = (DetailResponse) jobs.call("detail", BankFixture.request("jxnsb/detail.json"));
        assertNull(response.getException());
        // The detail request file is expected to return exactly two entries.
        assertEquals(2, response.getBody().getDetails().size());
    }

    @Test
    public void paymentAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        BigDecimal payee = balance(PAYEE);
        List<PayDetail> details = jobs.payAndQuery(BankFixture.request("jxnsb/pay.json"), BankFixture.request("jxnsb/queryPay.json"));
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals(0, payer.subtract(new BigDecimal("1500.00")).compareTo(balance(PAYER)));
        // Both sides move by the same 1500.00, so nothing is lost between the two accounts.
        assertEquals(0, payee.add(new BigDecimal("1500.00")).compareTo(balance(PAYEE)));
    }

    @Test
    public void salaryPaymentAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        List<PayDetail> details = jobs.payAndQuery(BankFixture.request("jxnsb/salary.json"), BankFixture.request("jxnsb/querySalary.json"));
        assertEquals(2, details.size());
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals("BANK_SUCCESS", details.get(1).getEbStatus());
        // The two salary lines debit 8300.00 from the payer together.
        assertEquals(0, payer.subtract(new BigDecimal("8300.00")).compareTo(balance(PAYER)));
    }

    /**
     * With the bank setting payment_fix_serial_num a payment sent again under its business number
     * keeps the bank serial of the first: when it is another payment, the bank refuses it (2002) and
     * no money moves.
     */
    @Test
    public void aSerialUsedForAnotherPaymentIsRefused() throws Exception {
        // The property record must be saved before the first payment, because the gateway looks up
        // the setting when it sends.
        DynamicObject fix = BusinessDataServiceHelper.newDynamicObject("aqap_object_properties");
        fix.set("object_name", "BANK_BUSINESS");
        fix.set("object_id", "JXNSB_CMP");
        fix.set("attr_key", "payment_fix_serial_num");
        fix.set("attr_value", "true");
        SaveServiceHelper.save(new DynamicObject[]{fix});
        try {
            BigDecimal payer = balance(PAYER);
            // The first payment books 10.00 under JXNSB-FIX-1 and must succeed, so its bank serial
            // is fixed for business number JXNSB-BIZ-1.
            List<PayDetail> details = jobs.payAndQuery(pay("JXNSB-FIX-1", "10.00"), CmsJobs.query("JXNSB-FIX-1", PAYER));
            assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
            // Sent with call, not payAndQuery, because the second payment's outcome is read from
            // the database, not from a status query.
            jobs.call("pay", pay("JXNSB-FIX-2", "20.00"));
            // Waits for the gateway's pending one-off tasks (limit 60000), so the second payment's
            // record is written before it is loaded.
            ThreadPools.awaitOnceTasks(60000);
            // Finds the second payment by its batch sequence id.
            DynamicObject second = BusinessDataServiceHelper.loadSingle("aqap_bd_paymentinfo", "",
                    new QFilter[]{new QFilter("batch_seq_id", "=", "JXNSB-FIX-2")});
            assertEquals(PaymentState.UNKNOWN.getId(), second.getInt("status_id"));
            // The bank's refusal code 2002 is stored with a "1_" prefix, and the state stays
            // unknown rather than failed.
            assertEquals("1_2002", second.getString("bank_status"));
            // Only the first 10.00 left the payer; the 20.00 never moved.
            assertEquals(0, payer.subtract(new BigDecimal("10.00")).compareTo(balance(PAYER)));
        } finally {
            // Runs even if an assertion fails. The record is kept with the value false, not
            // deleted.
            fix.set("attr_value", "false");
            SaveServiceHelper.save(new DynamicObject[]{fix});
        }
    }

    /**
     * Inserts a detailBizNo field before every "detailSeqID" key, so both payments built here
     * share business number JXNSB-BIZ-1 and differ only in batch and amount.
     */
    private static String pay(String batch, String amount) {
        return CmsJobs.pay(batch, "pay", PAYER, PAYEE, "江西农商测试企业二", "江西农商银行", amount)
                .replace("\"detailSeqID\"", "\"detailBizNo\":\"JXNSB-BIZ-1\",\"detailSeqID\"");
    }
}
