/*
 * Tests the gateway's OCBC Singapore jobs for login OCBC-L1 against a server from OcbcSgServer,
 * using a new fixture per test. Balances, details and overseas payments in four methods go through
 * the gateway and are checked against the server's ledger. Payments are sent and their status
 * query polled until final. The request, call and payAndAwait helpers are static and
 * package-visible, so ScbSgTest reuses them.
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.BankFixture;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.egf.common.entity.base.EBResponse;
import stubs.bank.h2h.OcbcSgServer;

/**
 * OCBC Singapore over SFTP: balances and details from MT940/MT942, GIRO/TT/IFT/MEPS payment files
 * settled by ACK2 and MT942.
 */
public class OcbcSgTest {

    private static final String ACC = "501234567001";
    private static final String ACC2 = "501234567002";

    /**
     * Rebuilt for each test, so balances start from the same ledger every time.
     */
    private BankFixture fixture;

    @Before
    public void start() throws Exception {
        fixture = new BankFixture(new OcbcSgServer(), "exchangePort", "OCBC-L1");
    }

    @After
    public void stop() {
        fixture.close();
    }

    static String request(String bank, String file) throws Exception {
        String json = BankFixture.request(bank + "/" + file);
        // Only today's placeholder is replaced; the files here carry no yesterday date.
        return json.replace("20261212", DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now()));
    }

    static Object call(BankFixture fixture, String service, String json) throws Exception {
        Object response = fixture.gateway.call(service, json);
        // Any exception fails the test and shows its text; error cases call fixture.gateway.call
        // directly.
        assertNull(String.valueOf(((EBResponse) response).getException()), ((EBResponse) response).getException());
        return response;
    }

    /** Sends the payment, then polls its status query until it is final. */
    static PayDetail payAndAwait(BankFixture fixture, String payJson, String queryJson) throws Exception {
        // Every payment here goes through the overseaPay service, whatever its method.
        call(fixture, "overseaPay", payJson);
        PayDetail detail = null;
        // At most 40 queries 100 apart. Only the first detail of the batch is checked, and a
        // still-pending detail is returned as it stands when time runs out.
        for (int i = 0; i < 40; i++) {
            detail = ((QueryPayResponse) call(fixture, "queryPay", queryJson)).getBody().getDetails().get(0);
            if (detail.getEbStatus().equals("BANK_SUCCESS") || detail.getEbStatus().equals("BANK_FAIL")) {
                break;
            }
            Thread.sleep(100);
        }
        return detail;
    }

    private void assertPaid(String method, String amount) throws Exception {
        BigDecimal before = fixture.ledger.account(ACC).balance;
        // The method picks both files, so "giro" reads pay_giro.json and queryPay_giro.json.
        PayDetail detail = payAndAwait(fixture, request("ocbc", "pay_" + method + ".json"), request("ocbc", "queryPay_" + method + ".json"));
        assertEquals(detail.getEbStatusMsg(), "BANK_SUCCESS", detail.getEbStatus());
        assertEquals(0, before.subtract(new BigDecimal(amount)).compareTo(fixture.ledger.account(ACC).balance));
        // The gateway's bank detail serial must find the ledger's payment record, tying the
        // gateway result to what the server booked.
        assertTrue(fixture.ledger.payment(detail.getBankDetailSeqId()).success);
    }

    @Test
    public void balance() throws Exception {
        List<Balance> balances = ((BatchBalanceResponse) call(fixture, "balance", request("ocbc", "balance.json"))).getBody().getBalances();
        // The ledger's balance at yesterday is used rather than the current one, because the
        // reported balance comes from the previous day's statement.
        assertEquals(0, fixture.ledger.balanceAt(ACC, LocalDate.now().minusDays(1)).compareTo(new BigDecimal(balances.get(0).getCurrentBalance())));
    }

    @Test
    public void details() throws Exception {
        // Books 12.34 from ACC2 into ACC so today's last entry is known.
        fixture.ledger.pay("ocbc-test-in", ACC2, ACC, null, new BigDecimal("12.34"), "refund");
        List<Detail> details = ((DetailResponse) call(fixture, "detail", request("ocbc", "detail.json"))).getBody().getDetails();
        // Counts ledger transactions from the test's fixed start date to today, matching the range
        // the detail file asks for.
        assertEquals(fixture.ledger.transactions(ACC, LocalDate.of(2026, 12, 8), LocalDate.now()).size(), details.size());
        Detail today = details.get(details.size() - 1);
        assertEquals(0, new BigDecimal("12.34").compareTo(new BigDecimal(today.getCreditAmount())));
        // The counterparty account must come back from the statement as ACC2.
        assertEquals(ACC2, today.getOppAccNo());
    }

    @Test
    public void giroPayment() throws Exception {
        assertPaid("giro", "1500.00");
    }

    @Test
    public void ttPayment() throws Exception {
        assertPaid("tt", "2000.00");
    }

    @Test
    public void iftPayment() throws Exception {
        assertPaid("ift", "300.00");
        // ACC2 starts at 800.00 (see refusalsAndUnknownAccount), so receiving 300.00 brings it to
        // 1100.00.
        assertEquals(0, new BigDecimal("1100.00").compareTo(fixture.ledger.account(ACC2).balance));
    }

    @Test
    public void mepsPayment() throws Exception {
        assertPaid("meps", "5000.00");
    }

    /** An actual amount with a third decimal place comes back as it was sent. */
    @Test
    public void actualAmountWithThreeDecimals() throws Exception {
        // The replace needs the file's exact spacing; if it does not match, nothing changes and
        // the assertion below fails.
        OverseaPayResponse response = (OverseaPayResponse) call(fixture, "overseaPay",
                request("ocbc", "pay_giro.json").replace("\"actualAmount\": \"1500.00\"", "\"actualAmount\": \"1500.005\""));
        // Only the echoed amount is checked; this test does not poll status or look at the ledger.
        assertEquals("1500.005", response.getBody().getDetails().get(0).getActualAmount());
    }

    /**
     * With the login's PGP on, the payment file goes up encrypted and signed (the bank refuses any other),
     * and the acknowledgement and the MT940 statement come down encrypted.
     */
    @Test
    public void paymentAndStatementThroughPgp() throws Exception {
        // First confirms the stored login config has is_need_pgp set to true for OCBC-L1, so the
        // payment below really goes through PGP.
        assertEquals("true", BusinessDataServiceHelper.loadSingle("aqap_bank_login_config", "", new QFilter[]{
                new QFilter("number", "=", "OCBC-L1"), new QFilter("bank_config_id", "=", "is_need_pgp")}).getString("bank_config_value"));
        assertPaid("giro", "1500.00");
        List<Balance> balances = ((BatchBalanceResponse) call(fixture, "balance", request("ocbc", "balance.json"))).getBody().getBalances();
        // The balance also comes from a PGP-encrypted statement and must still match yesterday's
        // ledger balance.
        assertEquals(0, fixture.ledger.balanceAt(ACC, LocalDate.now().minusDays(1)).compareTo(new BigDecimal(balances.get(0).getCurrentBalance())));
    }

    /** A payment beyond the balance fails with the bank's error code, and a foreign account is refused. */
    @Test
    public void refusalsAndUnknownAccount() throws Exception {
        // ACC2 holds 800.00 and tries the 5000.00 MEPS payment. The batch is renamed so it cannot
        // be confused with OCBC-MEPS-0001.
        String pay = request("ocbc", "pay_meps.json").replace(ACC, ACC2)
                .replace("OCBC-MEPS-0001", "OCBC-MEPS-0002");
        PayDetail detail = payAndAwait(fixture, pay, request("ocbc", "queryPay_meps.json").replace("OCBC-MEPS-0001", "OCBC-MEPS-0002"));
        assertEquals("BANK_FAIL", detail.getEbStatus());
        assertTrue(detail.getBankMsg(), detail.getBankMsg().contains("AM04"));
        // ACC2 still holds all its 800.00 after the refusal.
        assertEquals(0, new BigDecimal("800.00").compareTo(fixture.ledger.account(ACC2).balance));

        Object response = fixture.gateway.call("balance", request("ocbc", "balance.json").replace(ACC, "501234567099"));
        // Any exception is enough here; its text is not checked.
        assertNotNull(((EBResponse) response).getException());
    }
}
