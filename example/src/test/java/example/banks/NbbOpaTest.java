/*
 * Runs the gateway's balance, detail, domestic and overseas payment and status jobs for login
 * NBB_OPA_01 against an HTTP server from NbbOpaServer, checking results against its ledger. Each
 * test builds its own fixture and points the login's ip parameter at that server's port. Request
 * files are read with their fixed dates moved to today and yesterday. Payments are followed by
 * polling the status query until the result is final. Error cases change login parameters to
 * provoke the platform's error codes.
 */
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
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.egf.common.entity.base.EBResponse;
import stubs.bank.Ledger;
import stubs.bank.nbb.NbbOpaServer;

public class NbbOpaTest {

    private static final String LOGIN = "NBB_OPA_01";
    private static final String ACC = "332010100100660001";
    private static final String PAYEE = "332010100100660003";

    /**
     * A new fixture per test, built in start and closed in stop.
     */
    private BankFixture fixture;

    @Before
    public void start() throws Exception {
        fixture = new BankFixture(new NbbOpaServer(), "ip");
        // Must follow the fixture's construction, because the port is only known once the server
        // is running.
        BankFixture.setLoginParam(LOGIN, "ip", "http://127.0.0.1:" + fixture.port + "/api/java");
    }

    @After
    public void stop() {
        fixture.close();
    }

    /** The request file, its dates moved to yesterday and today (the gateway refuses old ranges). */
    private static String request(String file) throws Exception {
        // Both dates are in yyyyMMdd form, the form the placeholders in the request files use.
        String day = DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now());
        String before = DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now().minusDays(1));
        return BankFixture.request("nbb/" + file)
                .replace("20261212", day).replace("20261211", before);
    }

    private Object call(String service, String file) throws Exception {
        Object response = fixture.gateway.call(service, request(file));
        // The exception text becomes the assertion message, so a failed call shows its cause;
        // callers that expect an error use fixture.gateway.call directly.
        assertNull(String.valueOf(((EBResponse) response).getException()), ((EBResponse) response).getException());
        return response;
    }

    /** Polls the status query until every payment of the batch is final. */
    private List<PayDetail> awaitFinal(String queryFile) throws Exception {
        List<PayDetail> details = null;
        // At most 50 queries 100 apart, so about five seconds in all.
        for (int i = 0; i < 50; i++) {
            details = ((QueryPayResponse) call("queryPay", queryFile)).getBody().getDetails();
            // An empty list also counts as final, since allMatch is true when there is nothing to
            // check.
            if (details.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS") || d.getEbStatus().equals("BANK_FAIL"))) {
                return details;
            }
            Thread.sleep(100);
        }
        // On timeout the last, non-final result is returned, so the caller's assertion shows the
        // status it got stuck on.
        return details;
    }

    @Test
    public void balance() throws Exception {
        BatchBalanceResponse response = (BatchBalanceResponse) call("balance", "balance.json");
        assertEquals(0, fixture.ledger.account(ACC).balance.compareTo(
                new BigDecimal(response.getBody().getBalances().get(0).getCurrentBalance())));
    }

    @Test
    public void todayAndHistoryDetails() throws Exception {
        // Books a 66.00 credit straight into the ledger, so today has at least one known
        // transaction.
        fixture.ledger.pay("nbb-test-in", PAYEE, ACC, null, new BigDecimal("66.00"), "货款");
        List<Detail> today = ((DetailResponse) call("detail", "detail_today.json")).getBody().getDetails();
        List<Ledger.Txn> txns = fixture.ledger.transactions(ACC, LocalDate.now(), LocalDate.now());
        // The gateway must report as many entries as the ledger holds for today, and the last one
        // must be the 66.00 just booked.
        assertEquals(txns.size(), today.size());
        assertEquals(0, new BigDecimal("66.00").compareTo(new BigDecimal(today.get(today.size() - 1).getCreditAmount())));

        List<Detail> history = ((DetailResponse) call("detail", "detail_history.json")).getBody().getDetails();
        // The history request covers yesterday through today, so it is counted against the ledger
        // over the same range.
        assertEquals(fixture.ledger.transactions(ACC, LocalDate.now().minusDays(1), LocalDate.now()).size(), history.size());
    }

    @Test
    public void singlePaymentAndStatus() throws Exception {
        BigDecimal before = fixture.ledger.account(ACC).balance;
        call("pay", "pay_single.json");
        List<PayDetail> details = awaitFinal("query_single.json");
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // ACC must fall by the 150.00 of the single payment.
        assertEquals(0, before.subtract(new BigDecimal("150.00")).compareTo(fixture.ledger.account(ACC).balance));
    }

    @Test
    public void batchPaymentAndStatus() throws Exception {
        BigDecimal payee = fixture.ledger.account(PAYEE).balance;
        call("pay", "pay_batch.json");
        List<PayDetail> details = awaitFinal("query_batch.json");
        assertEquals(2, details.size());
        assertTrue(details.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS")));
        // The two batch lines credit 300.00 to PAYEE together.
        assertEquals(0, payee.add(new BigDecimal("300.00")).compareTo(fixture.ledger.account(PAYEE).balance));
    }

    @Test
    public void overseaPaymentAndStatus() throws Exception {
        BigDecimal before = fixture.ledger.account(ACC).balance;
        call("overseaPay", "pay_tt.json");
        assertEquals("BANK_SUCCESS", awaitFinal("query_tt.json").get(0).getEbStatus());
        // The overseas remittance debits 1000.00 from ACC.
        assertEquals(0, before.subtract(new BigDecimal("1000.00")).compareTo(fixture.ledger.account(ACC).balance));
    }

    @Test
    public void overseaPaymentUploadsItsAttachment() throws Exception {
        // cash against goods: the platform takes the remittance only with the codes of files uploaded first
        BigDecimal before = fixture.ledger.account(ACC).balance;
        call("overseaPay", "pay_tt_attachment.json");
        assertEquals("BANK_SUCCESS", awaitFinal("query_tt_attachment.json").get(0).getEbStatus());
        // The remittance goes through only if the attachment codes were accepted, so a 2000.00
        // debit proves the upload happened.
        assertEquals(0, before.subtract(new BigDecimal("2000.00")).compareTo(fixture.ledger.account(ACC).balance));
    }

    @Test
    public void refusedPaymentFails() throws Exception {
        // the salary account holds 50.00: the platform takes the order and reports it failed
        String pay = request("pay_single.json").replace("\"332010100100660001\"", "\"332010100100660002\"").replace("NBB-S-0001", "NBB-S-0002");
        // Sent without the exception check in call; only the later status is asserted.
        fixture.gateway.call("pay", pay);
        // The query gets the same new batch number, so it finds this payment and not the one from
        // pay_single.json.
        String query = request("query_single.json").replace("NBB-S-0001", "NBB-S-0002");
        PayDetail detail = null;
        // It sleeps before each query and stops early only on BANK_FAIL; any other status keeps
        // polling until the 50th try.
        for (int i = 0; i < 50 && (detail == null || !"BANK_FAIL".equals(detail.getEbStatus())); i++) {
            Thread.sleep(100);
            detail = ((QueryPayResponse) fixture.gateway.call("queryPay", query)).getBody().getDetails().get(0);
        }
        assertEquals("BANK_FAIL", detail.getEbStatus());
        // The gateway prefixes its own text to the bank's reason.
        assertEquals("银企云：交易失败。原因：insufficient balance", detail.getEbStatusMsg());
        // 50.00 is still there, so nothing was debited.
        assertEquals(0, new BigDecimal("50.00").compareTo(fixture.ledger.account("332010100100660002").balance));
    }

    @Test
    public void platformErrorCodes() throws Exception {
        // an account the platform does not hold (0001)
        EBResponse unknown = (EBResponse) fixture.gateway.call("balance", request("balance.json").replace(ACC, "332010100100669999"));
        // The exception message is also the assertion message, so a mismatch shows what came back.
        assertTrue(unknown.getException().getMessage(), unknown.getException().getMessage().contains("账户不存在"));

        // a customer id the app is not registered for (1002)
        BankFixture.setLoginParam(LOGIN, "custId", "NBC0000");
        EBResponse stranger = (EBResponse) fixture.gateway.call("balance", request("balance.json"));
        assertTrue(stranger.getException().getMessage(), stranger.getException().getMessage().contains("客户信息不存在"));

        // an app key the platform does not know cannot sign for it (1005)
        BankFixture.setLoginParam(LOGIN, "appId", "NBBAPP0000");
        EBResponse unsigned = (EBResponse) fixture.gateway.call("balance", request("balance.json"));
        // With both the customer id and the app id changed, the app-key error is the one expected.
        assertTrue(unsigned.getException().getMessage(), unsigned.getException().getMessage().contains("appKey 校验不通过"));
    }
}
