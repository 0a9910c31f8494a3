package example.banks;

import example.BankFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import stubs.bank.sjb.SjbServer;

/** 盛京银行 (SJB_CMS) on its stand-in and the front-end proxy. */
public class SjbCmsTest {

    static final String GROUP = "0210000000620101";
    static final String SALES = "0210000000620103";
    static final String STAFF = "6217000000620111";
    /**
     * One server and ledger for the whole class, and JUnit 4 gives no order a test may rely on, so
     * payments are checked as before/after differences rather than fixed balances.
     */
    static CmsJobs jobs;

    @BeforeClass
    public static void start() throws Exception {
        jobs = new CmsJobs(new SjbServer(), "sjbcms01");
    }

    @AfterClass
    public static void stop() {
        jobs.close();
    }

    static BigDecimal balance(String accNo) {
        return jobs.fixture.ledger.account(accNo).balance;
    }

    /**
     * Reads sjb/ files as written; no dates are moved here, so the fixed ranges below must match
     * the files.
     */
    static Object call(String service, String request) throws Exception {
        return jobs.call(service, BankFixture.request("sjb/" + request));
    }

    static List<PayDetail> payAndQuery(String pay, String query) throws Exception {
        return jobs.payAndQuery(BankFixture.request("sjb/" + pay), BankFixture.request("sjb/" + query));
    }

    @Test
    public void todayBalance() throws Exception {
        BatchBalanceResponse response = (BatchBalanceResponse) call("balance", "balance.json");
        assertNull(response.getException());
        assertEquals(0, balance(GROUP).compareTo(new BigDecimal(response.getBody().getBalances().get(0).getCurrentBalance())));
    }

    @Test
    public void historyBalance() throws Exception {
        BatchBalanceResponse response = (BatchBalanceResponse) call("balance", "hisBalance.json");
        assertNull(response.getException());
        List<Balance> balances = response.getBody().getBalances();
        assertEquals(3, balances.size());
        // Three days come back; the entry at index 1 must equal the ledger's balance on
        // 2026-12-03.
        assertEquals(0, jobs.fixture.ledger.balanceAt(GROUP, LocalDate.of(2026, 12, 3))
                .compareTo(new BigDecimal(balances.get(1).getCurrentBalance())));
    }

    @Test
    public void detailsFromTheProxyFile() throws Exception {
        DetailResponse response = (DetailResponse) call("detail", "detail.json");
        assertNull(response.getException());
        List<Detail> details = response.getBody().getDetails();
        // Fixed range 2026-12-01 to 2026-12-05; the second entry must be the 20000.00 debit booked
        // in it.
        assertEquals(jobs.fixture.ledger.transactions(GROUP, LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 5)).size(), details.size());
        assertEquals(0, new BigDecimal("20000.00").compareTo(new BigDecimal(details.get(1).getDebitAmount())));
    }

    @Test
    public void companyPaymentAndItsStatus() throws Exception {
        BigDecimal before = balance(GROUP);
        List<PayDetail> details = payAndQuery("pay.json", "queryPay.json");
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // The payer is debited exactly 2300.00.
        assertEquals(0, before.subtract(new BigDecimal("2300.00")).compareTo(balance(GROUP)));
    }

    @Test
    public void salaryPaymentAndItsStatus() throws Exception {
        BigDecimal before = balance(STAFF);
        List<PayDetail> details = payAndQuery("salary.json", "querySalary.json");
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // STAFF is credited exactly 8000.00.
        assertEquals(0, before.add(new BigDecimal("8000.00")).compareTo(balance(STAFF)));
    }

    @Test
    public void fundAllocationAndItsStatus() throws Exception {
        BigDecimal before = balance(SALES);
        List<PayDetail> details = payAndQuery("allocation.json", "queryAllocation.json");
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // SALES is credited exactly 10000.00.
        assertEquals(0, before.add(new BigDecimal("10000.00")).compareTo(balance(SALES)));
    }

    // The bank's own rules and error paths.

    @Test
    public void allocationToAnotherBanksAccountIsRefused() throws Exception {
        BigDecimal before = balance(GROUP);
        // The new id SJB-A2 keeps this apart from the allocation under SJB-A1 in the shared
        // ledger; 6222000077778888 is the other bank's account.
        String pay = BankFixture.request("sjb/allocation.json").replace("SJB-A1", "SJB-A2").replace(SALES, "6222000077778888");
        List<PayDetail> details = jobs.payAndQuery(pay, BankFixture.request("sjb/queryAllocation.json").replace("SJB-A1", "SJB-A2"));
        assertEquals("BANK_FAIL", details.get(0).getEbStatus());
        // The bank reports status F, and GROUP is left untouched.
        assertEquals("F", details.get(0).getBankStatus());
        assertEquals(0, before.compareTo(balance(GROUP)));
    }

    @Test
    public void salaryToAPayeeUnderAnotherNameIsRefused() throws Exception {
        BigDecimal before = balance(GROUP);
        // Built in code under its own id SJB-S2 and queried with the same id and payer.
        List<PayDetail> details = jobs.payAndQuery(CmsJobs.pay("SJB-S2", "pay_for_salary", GROUP, "6217000000620112", "李五", "盛京银行", "500.00"),
                CmsJobs.query("SJB-S2", GROUP));
        assertEquals("BANK_FAIL", details.get(0).getEbStatus());
        assertEquals(0, before.compareTo(balance(GROUP)));
    }

    @Test
    public void anAccountTheBankDoesNotHoldIsRefused() throws Exception {
        // Called through jobs.call because an exception is the expected result here.
        BatchBalanceResponse response = (BatchBalanceResponse) jobs.call("balance",
                BankFixture.request("sjb/hisBalance.json").replace(GROUP, "0210000000629999"));
        assertNotNull(response.getException());
    }
}
