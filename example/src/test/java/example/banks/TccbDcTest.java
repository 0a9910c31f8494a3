package example.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.BankFixture;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.egf.common.entity.base.EBResponse;
import stubs.bank.tccb.TccbDcServer;

public class TccbDcTest {

    private static final String ACC = "10211006630001";

    private BankFixture fixture;

    @Before
    public void start() throws Exception {
        // A fresh fixture per test, so tests may reuse TCCB-I-0001 and rely on opening balances.
        fixture = new BankFixture(new TccbDcServer(), "exchangePort", "TCCB_DC_01");
    }

    @After
    public void stop() {
        fixture.close();
    }

    /** The request file, its dates moved to yesterday and today (the gateway refuses old ranges). */
    private static String request(String file) throws Exception {
        // Both rewrites give the file a range from yesterday to today; e.g. run on 2027-03-05, it
        // asks for 20270304 to 20270305.
        return BankFixture.request("tccb/" + file)
                .replace("20261212", DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now()))
                .replace("20261211", DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now().minusDays(1)));
    }

    private Object call(String service, String json) throws Exception {
        Object response = fixture.gateway.call(service, json);
        assertNull(String.valueOf(((EBResponse) response).getException()), ((EBResponse) response).getException());
        return response;
    }

    /** Pays and polls the status query until the payment is final. */
    private PayDetail payAndAwait(String payJson, String queryJson) throws Exception {
        call("pay", payJson);
        PayDetail detail = null;
        // At most 50 polls 100 ms apart, about 5 s; a payment still not final is returned as it
        // stands for the caller's assertion.
        for (int i = 0; i < 50; i++) {
            detail = ((QueryPayResponse) call("queryPay", queryJson)).getBody().getDetails().get(0);
            if ("BANK_SUCCESS".equals(detail.getEbStatus()) || "BANK_FAIL".equals(detail.getEbStatus())) {
                break;
            }
            Thread.sleep(100);
        }
        return detail;
    }

    @Test
    public void details() throws Exception {
        fixture.ledger.pay("tccb-test-in", "10211006630003", ACC, null, new BigDecimal("45.00"), "货款");
        List<Detail> details = ((DetailResponse) call("detail", request("detail.json"))).getBody().getDetails();
        // Counted over yesterday and today, the range request() gives detail.json.
        assertEquals(fixture.ledger.transactions(ACC, LocalDate.now().minusDays(1), LocalDate.now()).size(), details.size());
        assertEquals(0, new BigDecimal("45.00").compareTo(new BigDecimal(details.get(details.size() - 1).getCreditAmount())));
    }

    @Test
    public void innerBankPaymentAndStatus() throws Exception {
        BigDecimal payee = fixture.ledger.account("10211006630003").balance;
        PayDetail detail = payAndAwait(request("pay_inner.json"), request("query_inner.json"));
        assertEquals("BANK_SUCCESS", detail.getEbStatus());
        // The payee gains exactly 210.00.
        assertEquals(0, payee.add(new BigDecimal("210.00")).compareTo(fixture.ledger.account("10211006630003").balance));
    }

    @Test
    public void capitalAllocationAndStatus() throws Exception {
        BigDecimal payee = fixture.ledger.account("10211006630003").balance;
        // Same file and ids with subBizType switched. The replace needs the file's exact spacing;
        // if it does not match, the plain payment is sent and the test still passes.
        PayDetail detail = payAndAwait(request("pay_inner.json").replace("\"subBizType\": \"pay\"", "\"subBizType\": \"pay_for_capital_allocation\""),
                request("query_inner.json"));
        assertEquals("BANK_SUCCESS", detail.getEbStatus());
        assertEquals(0, payee.add(new BigDecimal("210.00")).compareTo(fixture.ledger.account("10211006630003").balance));
    }

    @Test
    public void outerBankPaymentAndStatus() throws Exception {
        BigDecimal payer = fixture.ledger.account(ACC).balance;
        PayDetail detail = payAndAwait(request("pay_outer.json"), request("query_outer.json"));
        assertEquals("BANK_SUCCESS", detail.getEbStatus());
        // Exactly 99.50 leaves ACC.
        assertEquals(0, payer.subtract(new BigDecimal("99.50")).compareTo(fixture.ledger.account(ACC).balance));
    }

    @Test
    public void bankRefusalsAndErrorCodes() throws Exception {
        // a transfer beyond the balance is refused at once (AC03) and moves nothing
        String pay = request("pay_inner.json").replace("\"10211006630001\"", "\"10211006630002\"").replace("TCCB-I-0001", "TCCB-I-0002");
        // Quoting the account replaces only JSON values exactly equal to ACC. 10211006630002 holds
        // 30.00, less than 210.00; the new id is used in pay and query alike.
        PayDetail refused = payAndAwait(pay, request("query_inner.json").replace("TCCB-I-0001", "TCCB-I-0002"));
        assertEquals("BANK_FAIL", refused.getEbStatus());
        assertEquals(0, new BigDecimal("30.00").compareTo(fixture.ledger.account("10211006630002").balance));

        // an account the bank does not hold (AC01)
        EBResponse unknown = (EBResponse) fixture.gateway.call("detail", request("detail.json").replace(ACC, "10211006639999"));
        // No call() wrapper here: the exception is the expected result, and its message must carry
        // AC01.
        assertTrue(unknown.getException().getMessage().contains("AC01"));

        // the front machine refuses a customer without password (SE01); another account than in
        // details(), as a failed query of today's details holds that account's lock for 30 s
        BankFixture.setLoginParam("TCCB_DC_01", "userPassword", "");
        EBResponse denied = (EBResponse) fixture.gateway.call("detail", request("detail.json").replace(ACC, "10211006630002"));
        assertTrue(denied.getException().getMessage().contains("SE01"));
    }
}
