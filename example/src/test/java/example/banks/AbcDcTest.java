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
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.entity.base.EBResponse;
import stubs.bank.abc.AbcDcServer;
import stubs.bank.proxy.ProxyServer;

public class AbcDcTest {

    /**
     * Login id under which the fixture's exchange port and the proxy port are registered.
     */
    private static final String LOGIN = "ABC-L1";
    private static final String ACC = "11012301040001234";
    private static final String ACC2 = "11012301040005678";
    private static final String PERSON = "6228480010000000019";

    private static BankFixture fixture;
    private static ProxyServer proxy;

    /** One bank, proxy and gateway for all tests: each test checks against the ledger as it finds it. */
    @BeforeClass
    public static void start() throws Exception {
        // The fixture is keyed to the login's exchangePort parameter. The proxy is started on the
        // same ledger with port 0, and the port it reports is stored as frontProxy_Port, so the
        // gateway reaches both halves of the bank.
        fixture = new BankFixture(new AbcDcServer(), "exchangePort", LOGIN);
        proxy = new ProxyServer();
        BankFixture.setLoginParam(LOGIN, "frontProxy_Port", String.valueOf(proxy.start(fixture.ledger, 0)));
    }

    @AfterClass
    public static void stop() {
        fixture.close();
        proxy.close();
    }

    /** Changes one of the bank's stored settings. */
    private static void setProperty(String objectID, String key, String value) {
        // Reads the one row that matches both the object id and the key. Tests that change a
        // setting restore it in finally, because the bank and gateway stay up for the whole class
        // and a leftover value would change later tests.
        DynamicObject row = BusinessDataServiceHelper.loadSingle("aqap_object_properties", "",
                new QFilter[]{new QFilter("object_id", "=", objectID), new QFilter("attr_key", "=", key)});
        row.set("attr_value", value);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private Balance balance(String file) throws Exception {
        // Takes only the first balance of the answer, which the single-account tests compare with
        // the ledger.
        return ((BatchBalanceResponse) call("balance", request(file))).getBody().getBalances().get(0);
    }

    /** The request file with its dates (written for 2026-12-10 .. 12) moved to two days ago .. today. */
    private static String request(String file) throws Exception {
        String json = BankFixture.request("abc/" + file);
        // Each fixed date maps to a relative day: 20261212 becomes today, 20261211 yesterday and
        // 20261210 two days ago. The requests therefore always ask for the last three days,
        // whatever day the test runs.
        return json.replace("20261212", day(0)).replace("20261211", day(1)).replace("20261210", day(2));
    }

    private static String day(int daysAgo) {
        // Formats the date as yyyyMMdd, the same shape as the dates in the request files.
        return DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now().minusDays(daysAgo));
    }

    private Object call(String service, String json) throws Exception {
        Object response = fixture.gateway.call(service, json);
        // Fails with the exception's text as the message, so a gateway error shows as the cause
        // instead of a later cast or null failure.
        assertNull(String.valueOf(((EBResponse) response).getException()), ((EBResponse) response).getException());
        return response;
    }

    /** Polls the status query until every payment of the batch is final. */
    private List<PayDetail> awaitFinal(String queryJson) throws Exception {
        // Makes up to 50 queries 100 ms apart, about five seconds in all. Only BANK_SUCCESS and
        // BANK_FAIL count as final. If time runs out, the last, unsettled answer is returned and
        // the caller's status assertion fails on it.
        List<PayDetail> details = null;
        for (int i = 0; i < 50; i++) {
            details = ((QueryPayResponse) call("queryPay", queryJson)).getBody().getDetails();
            if (details.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS") || d.getEbStatus().equals("BANK_FAIL"))) {
                return details;
            }
            Thread.sleep(100);
        }
        return details;
    }

    @Test
    public void todayBalanceWithDepositedBalance() throws Exception {
        Balance balance = balance("balance.json");
        // compareTo rather than equals, so that a difference in scale such as 10.0 against 10.00
        // does not fail. Both the current and the deposit balance must equal the ledger balance.
        assertEquals(0, fixture.ledger.account(ACC).balance.compareTo(new BigDecimal(balance.getCurrentBalance())));
        assertEquals(0, fixture.ledger.account(ACC).balance.compareTo(new BigDecimal(balance.getDepositBalance())));
    }

    @Test
    public void fixedDepositBalance() throws Exception {
        assertEquals(0, fixture.ledger.account("110123010400099990001").balance.compareTo(new BigDecimal(balance("balance_fixed.json").getCurrentBalance())));
    }

    @Test
    public void noticeDepositBalance() throws Exception {
        // The notice and aggregate cases compare the available balance rather than the current
        // one, each on its own account number in the ledger.
        assertEquals(0, fixture.ledger.account("110123010400088880001").balance.compareTo(new BigDecimal(balance("balance_notice.json").getAvailableBalance())));
    }

    @Test
    public void aggregateTodayBalance() throws Exception {
        assertEquals(0, fixture.ledger.account("11012301040002468").balance.compareTo(new BigDecimal(balance("balance_aggregate.json").getAvailableBalance())));
    }

    @Test
    public void aggregateHistoryBalance() throws Exception {
        List<Balance> balances = ((BatchBalanceResponse) call("balance", request("balance_aggregate_history.json"))).getBody().getBalances();
        assertEquals(2, balances.size());
        // Two balances come back for the aggregate account; the first is expected to be the one
        // from two days ago.
        assertEquals(0, fixture.ledger.balanceAt("11012301040002468", LocalDate.now().minusDays(2))
                .compareTo(new BigDecimal(balances.get(0).getAvailableBalance())));
    }

    @Test
    public void historyBalance() throws Exception {
        List<Balance> balances = ((BatchBalanceResponse) call("balance", request("balance_history.json"))).getBody().getBalances();
        assertEquals(2, balances.size());
        // The second of the two balances is expected to be yesterday's.
        assertEquals(0, fixture.ledger.balanceAt(ACC, LocalDate.now().minusDays(1))
                .compareTo(new BigDecimal(balances.get(1).getCurrentBalance())));
    }

    @Test
    public void batchBalanceUpToTodayHasTheHistoryOfEveryAccount() throws Exception {
        // Built inline rather than from a file so that both accounts and the range day(2) to
        // day(0) can be set.
        String json = "{\"header\": {\"customId\": \"T100\", \"accNo\": \"" + ACC + "\", \"currency\": \"CNY\", \"bizType\": \"balance\","
                + " \"subBizType\": \"BATCH_BALANCE\"}, \"body\": {\"accNos\": [\"" + ACC + "\", \"" + ACC2 + "\"],"
                + " \"startDate\": \"" + day(2) + "\", \"endDate\": \"" + day(0) + "\"}}";
        List<Balance> balances = ((BatchBalanceResponse) call("balance", json)).getBody().getBalances();
        for (String accNo : new String[]{ACC, ACC2}) {
            // today's balance and the two days before
            assertEquals(accNo, 3, balances.stream().filter(b -> accNo.equals(b.getAccNo())).count());
        }
    }

    @Test
    public void details() throws Exception {
        for (int i = 1; i <= 10; i++) {
            // Ten payments of 1.00 to 10.00 between ACC2 and ACC; the last detail returned for ACC
            // is then expected to be the 10.00 credit.
            fixture.ledger.pay("abc-test-in-" + i, ACC2, ACC, null, new BigDecimal(i + ".00"), "货款" + i);
        }
        List<Detail> details = ((DetailResponse) call("detail", request("detail.json"))).getBody().getDetails();
        // The expected count is whatever the ledger holds for ACC over the same three days, since
        // earlier tests may have added entries.
        assertEquals(fixture.ledger.transactions(ACC, LocalDate.now().minusDays(2), LocalDate.now()).size(), details.size());
        assertEquals(0, new BigDecimal("10.00").compareTo(new BigDecimal(details.get(details.size() - 1).getCreditAmount())));
    }

    @Test
    public void detailsWithLedgerBooks() throws Exception {
        fixture.ledger.pay("abc-test-cqra18", ACC, ACC2, null, new BigDecimal("7.00"), "CQRA18");
        // Switches the detail setting to CQRA18 for this test only; the finally block puts back
        // CQRA10.
        setProperty("ABC_DC", "abc_dc_detail_select", "CQRA18");
        try {
            List<Detail> details = ((DetailResponse) call("detail", request("detail_books.json"))).getBody().getDetails();
            assertEquals(fixture.ledger.transactions(ACC2, LocalDate.now().minusDays(2), LocalDate.now()).size(), details.size());
            // The newest detail must carry the memo CQRA18 given to the 7.00 payment just made.
            assertEquals("CQRA18", details.get(details.size() - 1).getExplanation());
        } finally {
            setProperty("ABC_DC", "abc_dc_detail_select", "CQRA10");
        }
    }

    @Test
    public void companyPaymentAndStatus() throws Exception {
        BigDecimal before = fixture.ledger.account(ACC2).balance;
        call("pay", request("pay_company.json"));
        List<PayDetail> details = awaitFinal(request("queryPay_company.json"));
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // Only ACC2's change is checked: it must rise by 1500.00 from the balance read before
        // paying.
        assertEquals(0, before.add(new BigDecimal("1500.00")).compareTo(fixture.ledger.account(ACC2).balance));
    }

    /** Pays, then polls the status until final; returns the statuses in the batch's order. */
    private List<PayDetail> payAndAwait(String name) throws Exception {
        call("pay", request("pay_" + name + ".json"));
        return awaitFinal(request("queryPay_" + name + ".json"));
    }

    @Test
    public void individualPaymentAndStatus() throws Exception {
        BigDecimal before = fixture.ledger.account(PERSON).balance;
        assertEquals("BANK_SUCCESS", payAndAwait("individual").get(0).getEbStatus());
        assertEquals(0, before.add(new BigDecimal("200.00")).compareTo(fixture.ledger.account(PERSON).balance));
    }

    @Test
    public void allocationGroupIncomeAndAgentPayments() throws Exception {
        // Each step is checked against the balance read once at the start: the allocation adds
        // 600.00 to the aggregate account, and the group payment brings the total rise to 1300.00,
        // so the group payment itself adds 700.00.
        BigDecimal top = fixture.ledger.account("11012301040002468").balance;
        assertEquals("BANK_SUCCESS", payAndAwait("allocation").get(0).getEbStatus());
        assertEquals(0, top.add(new BigDecimal("600.00")).compareTo(fixture.ledger.account("11012301040002468").balance));

        // both accounts stand in the group's account pool (ABC_DC_GroupAcntPool)
        assertEquals("BANK_SUCCESS", payAndAwait("group").get(0).getEbStatus());
        assertEquals(0, top.add(new BigDecimal("1300.00")).compareTo(fixture.ledger.account("11012301040002468").balance));

        // 代扣: the payee's account is debited in favour of the payer's
        BigDecimal acc2 = fixture.ledger.account(ACC2).balance;
        assertEquals("BANK_SUCCESS", payAndAwait("income").get(0).getEbStatus());
        assertEquals(0, acc2.subtract(new BigDecimal("800.00")).compareTo(fixture.ledger.account(ACC2).balance));

        assertEquals("BANK_SUCCESS", payAndAwait("agent").get(0).getEbStatus());
        assertEquals(0, acc2.add(new BigDecimal("100.00")).compareTo(fixture.ledger.account(ACC2).balance));
    }

    @Test
    public void batchPaymentsThroughTheBatchPlatform() throws Exception {
        // Both balances are read before the first batch, so the ACC check after the second batch
        // covers the net effect of both batches on ACC.
        BigDecimal acc2 = fixture.ledger.account(ACC2).balance;
        BigDecimal acc = fixture.ledger.account(ACC).balance;
        // abc_dc_istrans2batchpay is "batch": several payments of one request go as one batch
        List<PayDetail> inner = payAndAwait("batch_inner");
        assertTrue(inner.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS")));
        assertEquals(0, acc2.add(new BigDecimal("100.00")).compareTo(fixture.ledger.account(ACC2).balance));

        List<PayDetail> transfer = payAndAwait("batch_transfer");
        assertTrue(transfer.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS")));
        assertEquals(0, acc.subtract(new BigDecimal("850.00")).compareTo(fixture.ledger.account(ACC).balance));
    }

    @Test
    public void salaryBatches() throws Exception {
        BigDecimal person = fixture.ledger.account(PERSON).balance;
        List<PayDetail> same = payAndAwait("salary");
        assertTrue(same.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS")));
        assertEquals(0, person.add(new BigDecimal("3000.00")).compareTo(fixture.ledger.account(PERSON).balance));

        // ACC is read after the same-bank salary batch, so the 5100.00 debit belongs to the outer
        // batch alone. PERSON is read again before the third batch for the same reason.
        BigDecimal acc = fixture.ledger.account(ACC).balance;
        List<PayDetail> outer = payAndAwait("salary_outer");
        assertTrue(outer.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS")));
        assertEquals(0, acc.subtract(new BigDecimal("5100.00")).compareTo(fixture.ledger.account(ACC).balance));

        // a same-bank batch whose purpose is not salary goes through the other batch (IBAF04)
        person = fixture.ledger.account(PERSON).balance;
        assertTrue(payAndAwait("otherbatch").stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS")));
        assertEquals(0, person.add(new BigDecimal("3000.00")).compareTo(fixture.ledger.account(PERSON).balance));
    }

    @Test
    public void shanghaiBatch() throws Exception {
        BigDecimal person = fixture.ledger.account(PERSON).balance;
        // The batch channel setting is switched for this one payment and restored in finally
        // before the balance check, so a failed payment still leaves normalpay in place for the
        // other tests.
        setProperty("ABC_DC", "abc_dc_isShangHaiPaybatch", "shanghaiPayBatch");
        try {
            assertTrue(payAndAwait("shbatch").stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS")));
        } finally {
            setProperty("ABC_DC", "abc_dc_isShangHaiPaybatch", "normalpay");
        }
        assertEquals(0, person.add(new BigDecimal("30.00")).compareTo(fixture.ledger.account(PERSON).balance));
    }

    /** The bank's own rules: a payment beyond the balance is refused (2004), an unknown account is answered 2003. */
    @Test
    public void refusalsAndBankErrors() throws Exception {
        BigDecimal acc2 = fixture.ledger.account(ACC2).balance;
        // A payment larger than ACC2 can cover must end BANK_FAIL with the bank's
        // insufficient-balance message and leave ACC2 untouched.
        PayDetail refused = payAndAwait("refused").get(0);
        assertEquals("BANK_FAIL", refused.getEbStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        assertEquals(0, acc2.compareTo(fixture.ledger.account(ACC2).balance));

        // Called on the gateway directly, not through call, because call would fail on the very
        // exception this case expects.
        EBResponse unknown = (EBResponse) fixture.gateway.call("balance", request("balance.json").replace(ACC, "11012301040009990"));
        assertTrue(unknown.getException() != null);
    }
}
