/*
 * Tests the gateway's Standard Chartered Singapore jobs for login SCB-L1 against a server from
 * ScbSgServer, with a new fixture per test. It reuses OcbcSgTest's request, call and payAndAwait
 * helpers, so dates are moved to today and payments are polled until final. Ledger balances are
 * checked as absolute amounts, which works only because every test starts from a new ledger.
 */
package example.banks;

import static example.banks.OcbcSgTest.call;
import static example.banks.OcbcSgTest.payAndAwait;
import static example.banks.OcbcSgTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.BankFixture;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import stubs.bank.h2h.ScbSgServer;

/**
 * Standard Chartered Singapore over SFTP: balances from H2H-MEC-ACBQ files, details from
 * camt.052/camt.053, ACH and TT pain.001 files settled by pain.002.
 */
public class ScbSgTest {

    private static final String ACC = "0102345678";
    private static final String ACC2 = "0102345679";

    /**
     * Rebuilt for each test, so ACC starts at 180000.00 every time.
     */
    private BankFixture fixture;

    @Before
    public void start() throws Exception {
        fixture = new BankFixture(new ScbSgServer(), "exchangePort", "SCB-L1");
    }

    @After
    public void stop() {
        fixture.close();
    }

    private PayDetail pay(String method) throws Exception {
        // Picks pay_<method>.json and queryPay_<method>.json from the scb folder.
        return payAndAwait(fixture, request("scb", "pay_" + method + ".json"), request("scb", "queryPay_" + method + ".json"));
    }

    @Test
    public void balance() throws Exception {
        fixture.ledger.pay("scb-test-out", ACC, "339900112200", null, new BigDecimal("100.00"), "fee");
        List<Balance> balances = ((BatchBalanceResponse) call(fixture, "balance", request("scb", "balance.json"))).getBody().getBalances();
        // Compared with the current ledger balance, so the 100.00 fee booked today must already be
        // included.
        assertEquals(0, fixture.ledger.account(ACC).balance.compareTo(new BigDecimal(balances.get(0).getCurrentBalance())));
    }

    @Test
    public void details() throws Exception {
        fixture.ledger.pay("scb-test-in", ACC2, ACC, null, new BigDecimal("45.60"), "refund");
        List<Detail> details = ((DetailResponse) call(fixture, "detail", request("scb", "detail.json"))).getBody().getDetails();
        assertEquals(fixture.ledger.transactions(ACC, LocalDate.of(2026, 12, 8), LocalDate.now()).size(), details.size());
        Detail today = details.get(details.size() - 1);
        assertEquals(0, new BigDecimal("45.60").compareTo(new BigDecimal(today.getCreditAmount())));
        // The remittance text booked in the ledger comes back as the entry's explanation.
        assertEquals("refund", today.getExplanation());
    }

    @Test
    public void achPayment() throws Exception {
        PayDetail detail = pay("ach");
        assertEquals(detail.getEbStatusMsg(), "BANK_SUCCESS", detail.getEbStatus());
        assertEquals(0, new BigDecimal("1200.00").compareTo(fixture.ledger.account(ACC2).balance));
        // ACC falls from 180000.00 to 179300.00, so 700.00 moved, and ACC2 rises to 1200.00.
        assertEquals(0, new BigDecimal("179300.00").compareTo(fixture.ledger.account(ACC).balance));
    }

    @Test
    public void ttPayment() throws Exception {
        PayDetail detail = pay("tt");
        assertEquals(detail.getEbStatusMsg(), "BANK_SUCCESS", detail.getEbStatus());
        assertTrue(fixture.ledger.payment(detail.getBankDetailSeqId()).success);
        // The TT payment takes 3000.00 from ACC: 180000.00 down to 177000.00.
        assertEquals(0, new BigDecimal("177000.00").compareTo(fixture.ledger.account(ACC).balance));
    }

    /** Insufficient funds and a payee name the bank does not hold are rejected with their reason codes. */
    @Test
    public void rejectedPayments() throws Exception {
        // Uses "@" as a placeholder to swap ACC and ACC2, so ACC2 (500.00 before the ACH payment
        // adds 700.00) tries to pay 900.00. The payee name is changed as well, and the query file
        // is used unchanged.
        PayDetail detail = payAndAwait(fixture, request("scb", "pay_ach.json").replace(ACC, "@").replace(ACC2, ACC)
                .replace("@", ACC2).replace("700.00", "900.00").replace("Example Services", "Example Holdings"),
                request("scb", "queryPay_ach.json"));
        assertEquals("BANK_FAIL", detail.getEbStatus());
        assertTrue(detail.getBankMsg(), detail.getBankMsg().contains("AM04"));

        // The TT payee becomes ACC2 under a new batch SCB-TT-0002, and the query is renamed to
        // match.
        detail = payAndAwait(fixture, request("scb", "pay_tt.json").replace("6222020200445566", ACC2).replace("SCB-TT-0001", "SCB-TT-0002"),
                request("scb", "queryPay_tt.json").replace("SCB-TT-0001", "SCB-TT-0002"));
        assertEquals("BANK_FAIL", detail.getEbStatus());
        assertTrue(detail.getBankMsg(), detail.getBankMsg().contains("BE01"));
        // ACC still holds its opening 180000.00, so neither rejected payment moved money out of
        // it.
        assertEquals(0, new BigDecimal("180000.00").compareTo(fixture.ledger.account(ACC).balance));
    }
}
