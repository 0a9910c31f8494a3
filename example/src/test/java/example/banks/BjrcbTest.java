package example.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import example.BankFixture;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import stubs.bank.bjrcb.BjrcbFileServer;
import stubs.bank.bjrcb.BjrcbServer;

/** 北京农商银行 (BJRCB_CMP) on its platform stand-in and the platform's detail file port. */
public class BjrcbTest {

    static final String LOGIN = "bjrcbcmp01";
    static final String PAYER = "0101000000620001";
    static final String PAYEE = "0101000000620002";
    static CmsJobs jobs;
    /**
     * Built when the class loads but started in start, after jobs exists, because it needs the
     * jobs fixture's ledger.
     */
    static BjrcbFileServer files = new BjrcbFileServer();

    @BeforeClass
    public static void start() throws Exception {
        jobs = new CmsJobs(new BjrcbServer(), LOGIN, false);
        // The file server's port is stored as the login's signPort parameter, which is where the
        // gateway is pointed to reach it.
        BankFixture.setLoginParam(LOGIN, "signPort", String.valueOf(files.start(jobs.fixture.ledger, 0)));
    }

    @AfterClass
    public static void stop() {
        jobs.close();
        files.close();
    }

    static BigDecimal balance(String accNo) {
        // Reads the live ledger balance anew on each call, so tests read it before and after
        // acting.
        return jobs.fixture.ledger.account(accNo).balance;
    }

    @Test
    public void balance() throws Exception {
        BatchBalanceResponse response = (BatchBalanceResponse) jobs.call("balance", BankFixture.request("bjrcb/balance.json"));
        assertNull(response.getException());
        assertEquals(0, balance(PAYER).compareTo(new BigDecimal(response.getBody().getBalances().get(0).getCurrentBalance())));
    }

    @Test
    public void detailsFromTheDetailFile() throws Exception {
        DetailResponse response = (DetailResponse) jobs.call("detail", BankFixture.request("bjrcb/detail.json"));
        assertNull(response.getException());
        List<Detail> details = response.getBody().getDetails();
        // The detail window is fixed, so the expected count is the ledger's for those same days;
        // the second detail is expected to be a 1250.50 debit.
        assertEquals(jobs.fixture.ledger.transactions(PAYER, LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 5)).size(), details.size());
        assertEquals(0, new BigDecimal("1250.50").compareTo(new BigDecimal(details.get(1).getDebitAmount())));
    }

    @Test
    public void companyPaymentAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        BigDecimal payee = balance(PAYEE);
        List<PayDetail> details = jobs.payAndQuery(BankFixture.request("bjrcb/pay.json"), BankFixture.request("bjrcb/queryPay.json"));
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals(0, payer.subtract(new BigDecimal("1500.00")).compareTo(balance(PAYER)));
        assertEquals(0, payee.add(new BigDecimal("1500.00")).compareTo(balance(PAYEE)));
    }

    // The bank's own rules and error paths.

    @Test
    public void paymentBeyondTheBalanceIsRefused() throws Exception {
        BigDecimal before = balance(PAYEE);
        // Reverses the accounts and asks for 9000.00 from PAYEE. The test expects the line to fail
        // with bank status 6 and PAYEE's balance to stay the same.
        List<PayDetail> details = jobs.payAndQuery(CmsJobs.pay("BJRCB-B2", "pay", PAYEE, PAYER, "北京示例科技有限公司",
                "北京农村商业银行", "9000.00"), CmsJobs.query("BJRCB-B2", PAYEE));
        assertEquals("BANK_FAIL", details.get(0).getEbStatus());
        assertEquals("6", details.get(0).getBankStatus());
        assertEquals(0, before.compareTo(balance(PAYEE)));
    }

    @Test
    public void anAccountTheBankDoesNotHoldIsRefused() throws Exception {
        // A number the bank does not hold must produce an exception and no body.
        String request = BankFixture.request("bjrcb/balance.json").replace(PAYER, "0101000000629999");
        BatchBalanceResponse response = (BatchBalanceResponse) jobs.call("balance", request);
        assertNotNull(response.getException());
        assertNull(response.getBody());
    }
}
