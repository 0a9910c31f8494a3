/*
 * Runs balance, transaction detail and payment services through the gateway against a
 * GxnxBankServer and a GxnxSignServer that share one ledger. One fixture and signing server serve
 * the whole class, so balances carry over and each test asserts differences. call fails the test
 * on any gateway exception; the refusal test calls the gateway directly where an exception is
 * expected. pay gives every payment template a fresh batch number, so repeated templates do not
 * clash in the shared gateway.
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
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.egf.common.entity.base.EBResponse;
import stubs.bank.Ledger;
import stubs.bank.gxnx.GxnxBankServer;
import stubs.bank.gxnx.GxnxSignServer;

/** 006_cmp (广西农信, GXNX_CMP) through the gateway against its bank and signing stand-ins. */
public class GxnxTest {

    /**
     * Login id whose parameters are changed through BankFixture.setLoginParam.
     */
    private static final String LOGIN = "GXNX-L1";
    private static final String ACC = "6230001000000001";
    private static final String ACC2 = "6230001000000002";
    private static final String SUB = "6230001000000003";
    /** Held by the gateway, unknown to the bank. */
    private static final String CLOSED = "6230001000000009";

    private static BankFixture fixture;
    private static GxnxSignServer sign;
    /**
     * Incremented by every pay call, so batch ids stay unique within a run of this class.
     */
    private static int batch;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new BankFixture(new GxnxBankServer(), "exchangePort", LOGIN);
        sign = new GxnxSignServer();
        // The signing server is started on port 0 against the fixture's ledger, so the fixture
        // must exist first. The port it returns is stored as the login's signPort for the gateway.
        BankFixture.setLoginParam(LOGIN, "signPort", String.valueOf(sign.start(fixture.ledger, 0)));
    }

    @AfterClass
    public static void stop() {
        fixture.close();
        // Both servers are closed; the signing server runs separately from the fixture.
        sign.close();
    }

    private static BigDecimal balance(String accNo) {
        return fixture.ledger.account(accNo).balance;
    }

    private static Object call(String service, String json) throws Exception {
        Object response = fixture.gateway.call(service, json);
        // The exception's text is the assertion message, so a failure shows the gateway's error.
        assertNull(String.valueOf(((EBResponse) response).getException()), ((EBResponse) response).getException());
        return response;
    }

    private static String read(String file) throws Exception {
        return BankFixture.request("gxnx/" + file);
    }

    /** Sends the payment under a fresh batch number and polls its status until every item is final. */
    private static List<PayDetail> pay(String json) throws Exception {
        // For example, the third call uses "GXNX-T3". Every "GXNX-" in the template becomes
        // "GXNX-T3-", so a batch "GXNX-P1" is sent as "GXNX-T3-P1".
        String id = "GXNX-T" + (++batch);
        JSONObject request = JSON.parseObject(json.replace("GXNX-", id + "-"));
        call("pay", request.toJSONString());
        // The status query reuses the payment header with only bizType changed. Its body carries
        // just the batch id, read from the payment body's batchSeqID.
        request.getJSONObject("header").put("bizType", "queryPay");
        request.put("body", new JSONObject().fluentPut("batchSeqId", request.getJSONObject("body").getString("batchSeqID")));
        List<PayDetail> details = null;
        // Polls every 100 milliseconds for up to 8000 milliseconds. On timeout the last details
        // are returned for the caller to assert on.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            details = ((QueryPayResponse) call("queryPay", request.toJSONString())).getBody().getDetails();
            if (details.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS") || d.getEbStatus().equals("BANK_FAIL"))) {
                break;
            }
        }
        return details;
    }

    @Test
    public void balance() throws Exception {
        BatchBalanceResponse response = (BatchBalanceResponse) call("balance", read("balance.json"));
        assertEquals(0, balance(ACC).compareTo(new BigDecimal(response.getBody().getBalances().get(0).getCurrentBalance())));
    }

    @Test
    public void detailsInPagesOfTwenty() throws Exception {
        // Twenty-one credits of 1.00 make the day's list longer than twenty, so it cannot come
        // back in one page of twenty.
        for (int i = 0; i < 21; i++) {
            fixture.ledger.pay("gxnx-detail-" + i, ACC2, ACC, null, new BigDecimal("1.00"), "page " + i);
        }
        LocalDate today = LocalDate.now();
        // The range runs from yesterday to today in yyyyMMdd form, matching the ledger query
        // below.
        String from = today.minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        String json = "{\"header\": {\"customId\": \"T100\", \"accNo\": \"" + ACC + "\", \"currency\": \"CNY\", \"bizType\": \"detail\", "
                + "\"subBizType\": \"detail\"}, \"body\": {\"startDate\": \"" + from + "\", \"endDate\": \""
                + today.format(DateTimeFormatter.BASIC_ISO_DATE) + "\", \"pageNum\": 1, \"pageSize\": 100}}";
        List<Detail> details = ((DetailResponse) call("detail", json)).getBody().getDetails();
        List<Ledger.Txn> txns = fixture.ledger.transactions(ACC, today.minusDays(1), today);
        assertTrue(txns.size() > 20);
        assertEquals(txns.size(), details.size());
        BigDecimal credits = BigDecimal.ZERO;
        for (Detail d : details) {
            // Sums credits minus debits. For 21 credits of 1.00 and nothing else, the total is
            // 21.00, and it must equal the sum of the signed ledger amounts.
            credits = credits.add(new BigDecimal(d.getCreditAmount())).subtract(new BigDecimal(d.getDebitAmount()));
        }
        assertEquals(0, txns.stream().map(t -> t.amount).reduce(BigDecimal.ZERO, BigDecimal::add).compareTo(credits));
    }

    @Test
    public void sameBankPayment() throws Exception {
        BigDecimal payer = balance(ACC);
        BigDecimal payee = balance(ACC2);
        assertEquals("BANK_SUCCESS", pay(read("pay-samebank.json")).get(0).getEbStatus());
        assertEquals(0, payer.subtract(new BigDecimal("1500.00")).compareTo(balance(ACC)));
        assertEquals(0, payee.add(new BigDecimal("1500.00")).compareTo(balance(ACC2)));
    }

    @Test
    public void crossBankPayment() throws Exception {
        BigDecimal payer = balance(ACC);
        assertEquals("BANK_SUCCESS", pay(read("pay-diffbank.json")).get(0).getEbStatus());
        assertEquals(0, payer.subtract(new BigDecimal("2300.00")).compareTo(balance(ACC)));
    }

    @Test
    public void subAccountPayment() throws Exception {
        BigDecimal payer = balance(SUB);
        assertEquals("BANK_SUCCESS", pay(read("pay-sub.json")).get(0).getEbStatus());
        assertEquals(0, payer.subtract(new BigDecimal("800.00")).compareTo(balance(SUB)));
    }

    @Test
    public void salaryPayment() throws Exception {
        BigDecimal payer = balance(ACC);
        List<PayDetail> details = pay(read("pay-salary.json"));
        assertEquals(2, details.size());
        // Both salary rows must succeed, and the payer loses their combined 9000.00.
        assertTrue(details.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS")));
        assertEquals(0, payer.subtract(new BigDecimal("9000.00")).compareTo(balance(ACC)));
    }

    @Test
    public void bankRefusals() throws Exception {
        // beyond the balance: accepted as unknown, then reported failed by the status query
        PayDetail big = pay(read("pay-samebank.json").replace("1500.00", "99999999.00")).get(0);
        assertEquals("BANK_FAIL", big.getEbStatus());
        // The bank's message is passed through to getBankMsg and is also the assertion message if
        // the check fails.
        assertTrue(big.getBankMsg(), big.getBankMsg().contains("余额不足"));

        // a salary row to another bank's account: the bank refuses that row only
        List<PayDetail> salary = pay(read("pay-salary.json").replace("\"6230001000000003\"", "\"6222020200001111\""));
        assertEquals(1, salary.stream().filter(d -> d.getEbStatus().equals("BANK_FAIL")).count());

        // an account the gateway holds and the bank does not: the balance query fails, a payment from it
        // is refused with the bank's message
        assertNotNull(((EBResponse) fixture.gateway.call("balance", read("balance.json").replace(ACC, CLOSED))).getException());
        // The payment is sent from CLOSED, which the gateway holds but the bank does not.
        PayDetail closed = pay(read("pay-samebank.json").replace(ACC, CLOSED)).get(0);
        assertEquals("BANK_FAIL", closed.getEbStatus());
        assertTrue(closed.getBankMsg(), closed.getBankMsg().contains("付款账号不存在"));
    }
}
