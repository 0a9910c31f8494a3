/*
 * Runs company payments, fund allocations and salary payments through a CmsJobs helper built over
 * an HsbServer. The tests check final statuses and ledger balances. One CmsJobs instance serves
 * the whole class, and its fixture holds the ledger, so balances carry over between tests and each
 * test asserts differences. Request and status-query templates are read from the hsb folder. The
 * error tests instead build requests through CmsJobs.pay and CmsJobs.query.
 */
package example.banks;

import example.BankFixture;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import stubs.bank.hsb.HsbServer;

/** 徽商银行 (HSB_DC) on its HTTP front stand-in and the front-end proxy. */
public class HsbDcTest {

    static final String GROUP = "0551000000620201";
    static final String BRANCH = "0551000000620202";
    static final String STAFF = "6236000000620211";
    /**
     * Shared by every test; its fixture's ledger is read by balance.
     */
    static CmsJobs jobs;

    @BeforeClass
    public static void start() throws Exception {
        jobs = new CmsJobs(new HsbServer(), "hsbdc01");
    }

    @AfterClass
    public static void stop() {
        jobs.close();
    }

    static BigDecimal balance(String accNo) {
        return jobs.fixture.ledger.account(accNo).balance;
    }

    static List<PayDetail> payAndQuery(String pay, String query) throws Exception {
        // Both the payment and its status query come from template files under hsb/.
        return jobs.payAndQuery(BankFixture.request("hsb/" + pay), BankFixture.request("hsb/" + query));
    }

    @Test
    public void companyPaymentAndItsStatus() throws Exception {
        BigDecimal before = balance(GROUP);
        List<PayDetail> details = payAndQuery("pay.json", "queryPay.json");
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals(0, before.subtract(new BigDecimal("3200.00")).compareTo(balance(GROUP)));
    }

    @Test
    public void fundAllocationAndItsStatus() throws Exception {
        BigDecimal before = balance(BRANCH);
        List<PayDetail> details = payAndQuery("allocation.json", "queryAllocation.json");
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // The allocation moves 20000.00 into BRANCH, so BRANCH's balance rises rather than falls.
        assertEquals(0, before.add(new BigDecimal("20000.00")).compareTo(balance(BRANCH)));
    }

    @Test
    public void salaryPaymentAndItsStatus() throws Exception {
        BigDecimal before = balance(STAFF);
        List<PayDetail> details = payAndQuery("salary.json", "querySalary.json");
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // The staff account receives the 6000.00 salary.
        assertEquals(0, before.add(new BigDecimal("6000.00")).compareTo(balance(STAFF)));
    }

    // The bank's own rules and error paths.

    @Test
    public void allocationBeyondTheBalanceIsRefused() throws Exception {
        BigDecimal before = balance(BRANCH);
        // Asks for 90000.00 from BRANCH to GROUP as a capital allocation, more than BRANCH holds.
        List<PayDetail> details = jobs.payAndQuery(CmsJobs.pay("HSB-A2", "pay_for_capital_allocation", BRANCH, GROUP,
                "合肥示例集团有限公司", "徽商银行", "90000.00"), CmsJobs.query("HSB-A2", BRANCH));
        assertEquals("BANK_FAIL", details.get(0).getEbStatus());
        // The bank's status code is passed through unchanged as the bank status.
        assertEquals("6", details.get(0).getBankStatus());
        // A refused allocation moves nothing.
        assertEquals(0, before.compareTo(balance(BRANCH)));
    }

    @Test
    public void paymentFromAnAccountTheBankDoesNotHoldStaysUnconfirmed() throws Exception {
        // An account number the bank does not hold.
        String payer = "0551000000629999";
        List<PayDetail> details = jobs.payAndQuery(CmsJobs.pay("HSB-B3", "pay", payer, GROUP, "合肥示例集团有限公司", "徽商银行", "100.00"),
                CmsJobs.query("HSB-B3", payer));
        assertEquals("BANK_UNKNOWN", details.get(0).getEbStatus());
        // The status stays unknown and the bank's code is kept as it was returned.
        assertEquals("1_1003", details.get(0).getBankStatus());
    }
}
