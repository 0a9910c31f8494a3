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

/** 江西农商银行 (JXNSB_CMP) on the CMS stand-in. */
public class JxnsbCmpTest {

    static final String PAYER = "6231000000006121";
    static final String PAYEE = "6231000000006122";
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
        assertEquals(2, response.getBody().getDetails().size());
    }

    @Test
    public void paymentAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        BigDecimal payee = balance(PAYEE);
        List<PayDetail> details = jobs.payAndQuery(BankFixture.request("jxnsb/pay.json"), BankFixture.request("jxnsb/queryPay.json"));
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals(0, payer.subtract(new BigDecimal("1500.00")).compareTo(balance(PAYER)));
        assertEquals(0, payee.add(new BigDecimal("1500.00")).compareTo(balance(PAYEE)));
    }

    @Test
    public void salaryPaymentAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        List<PayDetail> details = jobs.payAndQuery(BankFixture.request("jxnsb/salary.json"), BankFixture.request("jxnsb/querySalary.json"));
        assertEquals(2, details.size());
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals("BANK_SUCCESS", details.get(1).getEbStatus());
        assertEquals(0, payer.subtract(new BigDecimal("8300.00")).compareTo(balance(PAYER)));
    }
}
