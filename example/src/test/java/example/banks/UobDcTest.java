package example.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import example.BankFixture;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.egf.common.entity.base.EBResponse;
import stubs.bank.uob.UobServer;

/** 018_dc (大华银行, UOBCN_DC): JWT-signed requests over HTTPS with a client certificate. */
public class UobDcTest {

    private static final String LOGIN = "UOB_DC_01";
    private static final String ACC = "1013000001";
    private static final String PAYEE = "1013000003";

    /**
     * Built once for the class, so the ledger carries over between tests; hence the distinct ids
     * in pay() and the balance differences.
     */
    private static BankFixture fixture;

    @BeforeClass
    public static void start() throws Exception {
        UobServer server = new UobServer();
        fixture = new BankFixture(server, "exchangePort", LOGIN);
        // the client trusts the stand-in's certificate made at its start
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", UobServer.TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void stop() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        fixture.close();
    }

    private static String request(String file) throws Exception {
        // Narrows the file's range to yesterday and today: 20261212 becomes today and 20261201
        // yesterday, e.g. 20270305 and 20270304.
        return BankFixture.request("uob/" + file)
                .replace("20261212", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))
                .replace("20261201", LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    private static Object call(String service, String json) throws Exception {
        Object response = fixture.gateway.call(service, json);
        assertNull(String.valueOf(((EBResponse) response).getException()), ((EBResponse) response).getException());
        return response;
    }

    /** Sends the payment under its own ids and polls its status until it is final. */
    private static PayDetail pay(String id, String json) throws Exception {
        // Every "UOB-" in pay and query becomes id + "-", e.g. "UOB1-" for id UOB1. Payments in
        // the shared ledger thus keep apart ids, and each query finds its own payment.
        call("pay", json.replace("UOB-", id + "-"));
        PayDetail detail = null;
        // At most 50 polls 100 ms apart, about 5 s.
        for (int i = 0; i < 50; i++) {
            detail = ((QueryPayResponse) call("queryPay", request("queryPay.json").replace("UOB-", id + "-"))).getBody().getDetails().get(0);
            if ("BANK_SUCCESS".equals(detail.getEbStatus()) || "BANK_FAIL".equals(detail.getEbStatus())) {
                break;
            }
            Thread.sleep(100);
        }
        return detail;
    }

    @Test
    public void balance() throws Exception {
        Balance balance = ((BatchBalanceResponse) call("balance", request("balance.json"))).getBody().getBalances().get(0);
        // Compared with the live ledger, whatever earlier tests moved.
        assertEquals(0, fixture.ledger.account(ACC).balance.compareTo(new BigDecimal(balance.getCurrentBalance())));
    }

    @Test
    public void details() throws Exception {
        fixture.ledger.pay("uob-test-in", PAYEE, ACC, null, new BigDecimal("88.00"), "退款");
        List<Detail> details = ((DetailResponse) call("detail", request("detail.json"))).getBody().getDetails();
        // Both sides count every entry since yesterday, including payments booked by other tests.
        assertEquals(fixture.ledger.transactions(ACC, LocalDate.now().minusDays(1), LocalDate.now()).size(), details.size());
        Detail last = details.get(details.size() - 1);
        assertEquals(0, new BigDecimal("88.00").compareTo(new BigDecimal(last.getCreditAmount())));
        assertEquals(PAYEE, last.getOppAccNo());
    }

    @Test
    public void paymentAndStatus() throws Exception {
        BigDecimal payer = fixture.ledger.account(ACC).balance;
        BigDecimal payee = fixture.ledger.account(PAYEE).balance;
        PayDetail detail = pay("UOB1", request("pay.json"));
        assertEquals(detail.getEbStatusMsg(), "BANK_SUCCESS", detail.getEbStatus());
        // Measured as differences: 1250.00 moves from ACC to PAYEE.
        assertEquals(0, payer.subtract(new BigDecimal("1250.00")).compareTo(fixture.ledger.account(ACC).balance));
        assertEquals(0, payee.add(new BigDecimal("1250.00")).compareTo(fixture.ledger.account(PAYEE).balance));
    }

    @Test
    public void refusalsAndErrorCodes() throws Exception {
        // beyond the balance of the spare account: refused with AM04, nothing moves
        PayDetail refused = pay("UOB2", request("pay.json").replace("\"" + ACC + "\"", "\"1013000002\""));
        // 1013000002 holds 50.00, below 1250.00; the quoted replace changes only values equal to
        // ACC.
        assertEquals("BANK_FAIL", refused.getEbStatus());
        assertEquals("AM04", refused.getBankStatus());
        assertEquals(0, new BigDecimal("50.00").compareTo(fixture.ledger.account("1013000002").balance));

        // an account the bank does not hold
        EBResponse unknown = (EBResponse) fixture.gateway.call("detail", request("detail.json").replace(ACC, "1013000009"));
        // Plain gateway.call because the exception is expected; String.valueOf keeps the failure
        // message printable when the exception is null.
        assertTrue(String.valueOf(unknown.getException()), unknown.getException().getMessage().contains("4004"));

        // a wrong API key is refused by the gateway
        BankFixture.setLoginParam(LOGIN, "apikey", "wrong-key");
        try {
            EBResponse denied = (EBResponse) fixture.gateway.call("detail", request("detail.json").replace(ACC, "1013000002"));
            assertTrue(String.valueOf(denied.getException()), denied.getException().getMessage().contains("4010"));
        } finally {
            // Restores the key the other tests log in with.
            BankFixture.setLoginParam(LOGIN, "apikey", "uob-api-key-6800");
        }
    }
}
