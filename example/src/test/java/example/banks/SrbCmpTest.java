package example.banks;

import example.BankFixture;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import stubs.bank.cms.CmsServer;

/** 上饶银行 (SRB_CMP) on the CMS stand-in: payments and their status. */
public class SrbCmpTest {

    static final String PAYER = "6232000000006131";
    static final String PAYEE = "6232000000006132";
    /**
     * Shared by both tests, so each measures its own before and after.
     */
    static CmsJobs jobs;

    @BeforeClass
    public static void start() throws Exception {
        jobs = new CmsJobs(new CmsServer(), "srbcmp01", false);
    }

    @AfterClass
    public static void stop() {
        jobs.close();
    }

    static BigDecimal balance(String accNo) {
        return jobs.fixture.ledger.account(accNo).balance;
    }

    @Test
    public void paymentAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        BigDecimal payee = balance(PAYEE);
        List<PayDetail> details = jobs.payAndQuery(BankFixture.request("srb/pay.json"), BankFixture.request("srb/queryPay.json"));
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // 1500.00 leaves PAYER and arrives at PAYEE in the same ledger.
        assertEquals(0, payer.subtract(new BigDecimal("1500.00")).compareTo(balance(PAYER)));
        assertEquals(0, payee.add(new BigDecimal("1500.00")).compareTo(balance(PAYEE)));
    }

    @Test
    public void refusedPayment() throws Exception {
        // beyond the balance: reported failed with the bank's reason, nothing moves
        BigDecimal before = balance(PAYEE);
        // Roles reversed: PAYEE pays PAYER 999999.00 under id SRB-ERR-1, queried with the same id
        // and payer.
        List<PayDetail> details = jobs.payAndQuery(CmsJobs.pay("SRB-ERR-1", "pay", PAYEE, PAYER, "上饶测试企业一", "上饶银行", "999999.00"),
                CmsJobs.query("SRB-ERR-1", PAYEE));
        assertEquals("BANK_FAIL", details.get(0).getEbStatus());
        assertEquals(0, before.compareTo(balance(PAYEE)));
    }
}
