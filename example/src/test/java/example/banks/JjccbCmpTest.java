/*
 * Runs the gateway's balance, detail, payment and status-query jobs for login jjccbcmp01 against a
 * CMS server started from CmsFileServer, then checks the results against the server's own ledger.
 * One CmsJobs is built before the first test and closed after the last, so every test shares the
 * server and its ledger. Tests that move money read balances first and assert only the change, so
 * no test relies on another's result.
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

import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import stubs.bank.cms.CmsFileServer;

/** 九江银行 (JJCCB_CMP) on the CMS stand-in that leaves details as a file on the front-end proxy. */
public class JjccbCmpTest {

    static final String PAYER = "6230000000006111";
    static final String PAYEE = "6230000000006112";
    /**
     * Set once in start and closed in stop; static because JUnit 4 class-level setup can only
     * reach static fields.
     */
    static CmsJobs jobs;

    @BeforeClass
    public static void start() throws Exception {
        // Unlike the other CMS tests, this one passes its own server instance (a CmsFileServer)
        // along with the login.
        jobs = new CmsJobs(new CmsFileServer(), "jjccbcmp01");
    }

    @AfterClass
    public static void stop() {
        jobs.close();
    }

    static BigDecimal balance(String accNo) {
        // Reads the server-side ledger directly, not through the gateway, so it is an independent
        // figure to compare gateway results against.
        return jobs.fixture.ledger.account(accNo).balance;
    }

    @Test
    public void balance() throws Exception {
        BatchBalanceResponse response = (BatchBalanceResponse) jobs.call("balance", BankFixture.request("jjccb/balance.json"));
        assertNull(response.getException());
        // compareTo rather than equals, so 1500.0 and 1500.00 count as equal; BigDecimal.equals
        // would also compare scale.
        assertEquals(0, balance(PAYER).compareTo(new BigDecimal(response.getBody().getBalances().get(0).getCurrentBalance())));
    }

    @Test
    public void details() throws Exception {
        DetailResponse response = (DetailResponse) jobs.call("detail", BankFixture.request("jjccb/detail.json"));
        assertNull(response.getException());
        assertEquals(2, response.getBody().getDetails().size());
    }

    @Test
    public void paymentAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        BigDecimal payee = balance(PAYEE);
        List<PayDetail> details = jobs.payAndQuery(BankFixture.request("jjccb/pay.json"), BankFixture.request("jjccb/queryPay.json"));
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // The payer must fall by exactly 1500.00; for example 10000.00 before must read 8500.00
        // after.
        assertEquals(0, payer.subtract(new BigDecimal("1500.00")).compareTo(balance(PAYER)));
        assertEquals(0, payee.add(new BigDecimal("1500.00")).compareTo(balance(PAYEE)));
    }

    @Test
    public void salaryPaymentAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        List<PayDetail> details = jobs.payAndQuery(BankFixture.request("jjccb/salary.json"), BankFixture.request("jjccb/querySalary.json"));
        assertEquals(2, details.size());
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals("BANK_SUCCESS", details.get(1).getEbStatus());
        // 8300.00 is the two salary lines together, both debited from the same payer.
        assertEquals(0, payer.subtract(new BigDecimal("8300.00")).compareTo(balance(PAYER)));
    }

    @Test
    public void bankRulesAndErrors() throws Exception {
        // a salary line whose name does not match the bank's account fails alone; nothing moves
        BigDecimal payer = balance(PAYER);
        // Arguments are batch, payment type, payer, payee, payee name, payee bank and amount.
        List<PayDetail> details = jobs.payAndQuery(CmsJobs.pay("JJCCB-ERR-1", "pay_for_salary", PAYER, PAYEE, "李四", "九江银行", "100.00"),
                CmsJobs.query("JJCCB-ERR-1", PAYER));
        assertEquals("BANK_FAIL", details.get(0).getEbStatus());
        // An unchanged payer balance shows the failed line was never booked.
        assertEquals(0, payer.compareTo(balance(PAYER)));

        // a payment from an account the bank does not hold is refused at once (1003) and never booked;
        // its status query finds no record, so it stays unconfirmed with the bank's code
        details = jobs.payAndQuery(CmsJobs.pay("JJCCB-ERR-2", "pay", "6230000000006199", PAYEE, "九江测试企业二", "九江银行", "10.00"),
                CmsJobs.query("JJCCB-ERR-2", "6230000000006199"));
        // The status is unknown rather than failed because the status query found no record, not a
        // failure.
        assertEquals("BANK_UNKNOWN", details.get(0).getEbStatus());
        // The bank's refusal code 1003 comes back with a "1_" prefix.
        assertEquals("1_1003", details.get(0).getBankStatus());
    }
}
