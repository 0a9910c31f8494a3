/*
 * Runs balance, detail and payment services through the gateway against a GzcbBankServer and a
 * GzcbSignServer that share one ledger. The class shares one fixture, so each test measures
 * balance differences. Payments go through pay, which gives each template a fresh batch number and
 * polls only the first detail until it is final. The refusal test changes the sign-on password and
 * restores it in finally. It then checks that a balance query works again.
 */
package example.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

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
import stubs.bank.Ledger;
import stubs.bank.gzcb.GzcbBankServer;
import stubs.bank.gzcb.GzcbSignServer;

/** 007_dc (广州银行, GZCB_DC) through the gateway against its bank and signing stand-ins. */
public class GzcbTest {

    private static final String LOGIN = "GZCB-L1";
    private static final String ACC = "800100000001";
    private static final String ACC2 = "800100000002";

    private static BankFixture fixture;
    private static GzcbSignServer sign;
    /**
     * Incremented by every pay call, so batch ids stay unique across the class's tests.
     */
    private static int batch;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new BankFixture(new GzcbBankServer(), "exchangePort", LOGIN);
        sign = new GzcbSignServer();
        // The signing server is started on port 0 against the fixture's ledger. The port it
        // returns becomes the login's signPort.
        BankFixture.setLoginParam(LOGIN, "signPort", String.valueOf(sign.start(fixture.ledger, 0)));
    }

    @AfterClass
    public static void stop() {
        fixture.close();
        sign.close();
    }

    private static BigDecimal balance(String accNo) {
        return fixture.ledger.account(accNo).balance;
    }

    private static String read(String file) throws Exception {
        return BankFixture.request("gzcb/" + file);
    }

    private static Object call(String service, String json) throws Exception {
        Object response = fixture.gateway.call(service, json);
        // The exception's text is the assertion message, so a failure shows the gateway's error.
        assertNull(String.valueOf(((EBResponse) response).getException()), ((EBResponse) response).getException());
        return response;
    }

    /** Sends the payment under a fresh batch number and polls its status until it is final. */
    private static PayDetail pay(String json) throws Exception {
        // For example, the second call uses "GZCB-T2". Every "GZCB-" in the template becomes
        // "GZCB-T2-", keeping batch ids distinct.
        String id = "GZCB-T" + (++batch);
        JSONObject request = JSON.parseObject(json.replace("GZCB-", id + "-"));
        call("pay", request.toJSONString());
        request.getJSONObject("header").put("bizType", "queryPay");
        // The status query reuses the payment header with only bizType changed. Its body is just
        // the batch id taken from batchSeqID.
        request.put("body", new JSONObject().fluentPut("batchSeqId", request.getJSONObject("body").getString("batchSeqID")));
        PayDetail detail = null;
        // Polls every 100 milliseconds for up to 8000 milliseconds. On timeout it returns the last
        // detail seen.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Only the first detail is examined, so this helper suits single-line payments.
            detail = ((QueryPayResponse) call("queryPay", request.toJSONString())).getBody().getDetails().get(0);
            if (detail.getEbStatus().equals("BANK_SUCCESS") || detail.getEbStatus().equals("BANK_FAIL")) {
                break;
            }
        }
        return detail;
    }

    @Test
    public void balanceAfterSignOn() throws Exception {
        Balance balance = ((BatchBalanceResponse) call("balance", read("balance.json"))).getBody().getBalances().get(0);
        // The first balance reported must equal the ledger balance of ACC, compared by value
        // through compareTo.
        assertEquals(0, balance(ACC).compareTo(new BigDecimal(balance.getCurrentBalance())));
    }

    @Test
    public void details() throws Exception {
        // Adds a 10.00 credit so the queried range holds at least one transaction.
        fixture.ledger.pay("gzcb-detail-1", ACC2, ACC, null, new BigDecimal("10.00"), "测试入账");
        LocalDate today = LocalDate.now();
        // The template's two fixed dates are replaced by yesterday and today, matching the ledger
        // query below.
        String json = read("detail.json").replace("20261201", today.minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE))
                .replace("20261211", today.format(DateTimeFormatter.BASIC_ISO_DATE));
        List<Detail> details = ((DetailResponse) call("detail", json)).getBody().getDetails();
        List<Ledger.Txn> txns = fixture.ledger.transactions(ACC, today.minusDays(1), today);
        assertEquals(txns.size(), details.size());
        Ledger.Txn last = txns.get(txns.size() - 1);
        // Some detail must show the same counter account and running balance as the ledger's last
        // transaction in the range.
        assertTrue(details.stream().anyMatch(d -> d.getOppAccNo().equals(last.counterAccNo)
                && new BigDecimal(d.getBalance()).compareTo(last.balance) == 0));
    }

    @Test
    public void sameBankPayment() throws Exception {
        BigDecimal payer = balance(ACC);
        BigDecimal payee = balance(ACC2);
        assertEquals("BANK_SUCCESS", pay(read("pay-samebank.json")).getEbStatus());
        assertEquals(0, payer.subtract(new BigDecimal("2600.00")).compareTo(balance(ACC)));
        assertEquals(0, payee.add(new BigDecimal("2600.00")).compareTo(balance(ACC2)));
    }

    @Test
    public void crossBankPaymentSettledByStatusQuery() throws Exception {
        BigDecimal payer = balance(ACC);
        PayDetail detail = pay(read("pay-diffbank.json"));
        assertEquals("BANK_SUCCESS", detail.getEbStatus());
        // The cross-bank payment becomes final only through the status polling in pay, and then
        // the payer must be 7800.00 lower.
        assertEquals(0, payer.subtract(new BigDecimal("7800.00")).compareTo(balance(ACC)));
    }

    @Test
    public void bankRefusals() throws Exception {
        // beyond the balance: the bank answers 91 with its reason
        BigDecimal payer = balance(ACC);
        PayDetail big = pay(read("pay-samebank.json").replace("2600.00", "99999999.00"));
        assertEquals("BANK_FAIL", big.getEbStatus());
        assertTrue(big.getBankMsg(), big.getBankMsg().contains("余额不足"));
        // A refused payment leaves the payer's balance untouched.
        assertEquals(0, payer.compareTo(balance(ACC)));

        // a wrong sign-on password: the bank refuses the session and no query goes through
        BankFixture.setLoginParam(LOGIN, "userPWD", "wrong-password");
        try {
            // Called directly because an exception is the expected result here.
            EBResponse response = (EBResponse) fixture.gateway.call("balance", read("balance.json"));
            assertNotNull(response.getException());
        } finally {
            // Restored in finally so a failed assertion does not leave the shared login broken for
            // later tests.
            BankFixture.setLoginParam(LOGIN, "userPWD", "gz123456");
        }
        // After the password is restored, the same query must sign on and succeed again.
        assertNull(((EBResponse) fixture.gateway.call("balance", read("balance.json"))).getException());
    }
}
