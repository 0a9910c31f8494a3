/*
 * Drives the ABC deposit, financing and overseas-remittance services through the gateway fixture.
 * Each test checks both the response statuses and the balances in the stub ledger. One fixture,
 * front-end proxy and SFTP server are shared by every test; they start once on system-chosen
 * ports, which are written into the login's parameters. Each request passes through call, which
 * fails on any exception in the response and waits for background work before returning. Balances
 * are compared with a value read at the start of the same test rather than with fixed totals.
 */
package example.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import example.BankFixture;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedRespDetail;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponseDetail;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.entity.base.EBResponse;
import stubs.bank.abc.AbcDcServer;
import stubs.bank.abc.AbcSftpServer;
import stubs.bank.proxy.ProxyServer;

/**
 * 农行: deposits (current/fixed/notice), financing and overseas remittances with their
 * attachment, against AbcDcServer, its front-end proxy and its SFTP server.
 */
public class AbcDcDepositFinancingRemittanceTest {

    /**
     * The login whose parameters receive the proxy and SFTP ports chosen at start-up.
     */
    private static final String LOGIN = "ABC-L1";
    private static final String ACC = "11012301040001234";
    /**
     * The account the dollar remittance draws from; the refusal test drains it for a moment.
     */
    private static final String USD_ACC = "11012301040007777";

    /**
     * Shared by all tests: the ledger inside the fixture carries its balances from one test to the
     * next.
     */
    private static BankFixture fixture;
    private static ProxyServer proxy;
    private static AbcSftpServer sftp;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new BankFixture(new AbcDcServer(), "exchangePort", LOGIN);
        proxy = new ProxyServer();
        // Port 0 lets the system choose a free port, and start returns the real one for the
        // gateway to use. The proxy needs fixture.ledger, so the fixture must be built first.
        BankFixture.setLoginParam(LOGIN, "frontProxy_Port", String.valueOf(proxy.start(fixture.ledger, 0)));
        sftp = new AbcSftpServer();
        // Same as the proxy: a free port, stored under the login's upload parameter.
        BankFixture.setLoginParam(LOGIN, "upload_sftp_port", String.valueOf(sftp.start(fixture.ledger, 0)));
    }

    @AfterClass
    public static void stop() {
        fixture.close();
        proxy.close();
        sftp.close();
    }

    private static String read(String file) throws Exception {
        // Request bodies are resource files under abc/, read through the fixture.
        return BankFixture.request("abc/" + file);
    }

    /** Sends a request and lets what it started on other threads end, as example.Gateway does. */
    private static Object call(String service, String json) throws Exception {
        Object response = fixture.gateway.call(service, json);
        // The exception text is the failure message, so a failing call shows why. The cast assumes
        // every service here answers with an EBResponse.
        assertNull(String.valueOf(((EBResponse) response).getException()), ((EBResponse) response).getException());
        // Waits, with a limit of 10000, for tasks the call started. Only then do the caller's
        // ledger reads and follow-up queries see their effect.
        ThreadPools.awaitOnceTasks(10000);
        return response;
    }

    private static BigDecimal balance(String accNo) {
        // Reads the live ledger balance. Deposit sub-accounts are looked up by the account number
        // followed by the request number, as in fixedDepositOpenedAndDrawnBack.
        return fixture.ledger.account(accNo).balance;
    }

    /** A conversion, then its status query twice: the first asks the bank, the second reads the answer. */
    private static CurAndFixedRespDetail caf(String service, String json, String queryJson) throws Exception {
        call(service, json);
        call("queryCurAndFixed", queryJson);
        // Only the first detail is read, since each query file names one request.
        return ((QueryCurAndFixedResponse) call("queryCurAndFixed", queryJson)).getBody().getDetails().get(0);
    }

    private static BuyFinancingResponseDetail financing(String service, String json, String queryJson) throws Exception {
        call(service, json);
        call("queryBuyFinancing", queryJson);
        // Same double query as caf, for purchases and redemptions.
        return ((QueryBuyFinancingResponse) call("queryBuyFinancing", queryJson)).getBody().getDetails().get(0);
    }

    private static PayDetail remit(String name) throws Exception {
        // Both files are picked by name, so "cny" reads overseaPay_cny.json and
        // queryPay_overseaPay_cny.json.
        return remit(read("overseaPay_" + name + ".json"), read("queryPay_overseaPay_" + name + ".json"));
    }

    /** Pays, then polls the status until final. */
    private static PayDetail remit(String json, String queryJson) throws Exception {
        // Polls up to 50 times, 100 ms apart, so about five seconds plus call time. If no final
        // status arrives, the last detail is returned anyway, and the caller's assertion then
        // shows the pending status.
        call("overseaPay", json);
        PayDetail detail = null;
        for (int i = 0; i < 50; i++) {
            detail = ((QueryPayResponse) call("queryPay", queryJson)).getBody().getDetails().get(0);
            if (detail.getEbStatus().equals("BANK_SUCCESS") || detail.getEbStatus().equals("BANK_FAIL")) {
                break;
            }
            Thread.sleep(100);
        }
        return detail;
    }

    private static String withReqNbr(String json, String reqNbr) {
        // The pattern needs exactly one space after the colon and an all-digit value. For example,
        // "reqNbr": "17" becomes "reqNbr": "<given>".
        return json.replaceAll("\"reqNbr\": \"\\d+\"", "\"reqNbr\": \"" + reqNbr + "\"");
    }

    @Test
    public void fixedDepositOpenedAndDrawnBack() throws Exception {
        BigDecimal before = balance(ACC);
        CurAndFixedRespDetail opened = caf("currentAndFixed", read("caf_current_to_fixed.json"), read("queryCaf_current_to_fixed.json"));
        assertEquals("SUCCESS", opened.getStatus());
        // The fixed deposit lives in a sub-account keyed by the current account plus the request
        // number the bank returned.
        String fixed = ACC + opened.getReqNbr();
        // compareTo ignores scale, so 50000.00 and 50000 count as equal, which equals would not.
        assertEquals(0, new BigDecimal("50000.00").compareTo(balance(fixed)));
        assertEquals(0, before.subtract(new BigDecimal("50000.00")).compareTo(balance(ACC)));

        // The draw names the deposit by putting the opening's request number into the request
        // file.
        CurAndFixedRespDetail drawn = caf("currentAndFixed", withReqNbr(read("caf_fixed_to_current.json"), opened.getReqNbr()),
                read("queryCaf_fixed_to_current.json"));
        assertEquals("SUCCESS", drawn.getStatus());
        assertEquals(0, BigDecimal.ZERO.compareTo(balance(fixed)));
        // Money that went out to the deposit has come back, so the current account is where it
        // began.
        assertEquals(0, before.compareTo(balance(ACC)));
    }

    /** Current to notice deposit, a notice on it, its draw; then a draw that names no notice gives one first. */
    @Test
    public void noticeDepositNoticeAndDraws() throws Exception {
        BigDecimal before = balance(ACC);
        CurAndFixedRespDetail deposit = caf("currentAndFixed", read("caf_current_to_notice.json"), read("queryCaf_current_to_notice.json"));
        assertEquals("SUCCESS", deposit.getStatus());
        String reqNbr = deposit.getReqNbr();
        // The notice deposit's sub-account is again the account plus its request number, here
        // holding 30000.00.
        assertEquals(0, new BigDecimal("30000.00").compareTo(balance(ACC + reqNbr)));

        CurAndFixedRespDetail notice = caf("currentAndFixed", withReqNbr(read("caf_notice.json"), reqNbr), read("queryCaf_notice.json"));
        assertEquals("SUCCESS", notice.getStatus());
        // The notice ID is read back from the status query and used by the named draw below.
        assertTrue(notice.getNotifyId().startsWith("TZ"));

        String query = read("queryCaf_withdraw_notice.json");
        // Lowers the amount from 20000.00 to 10000.00 and inserts the notice ID ahead of reqNbr.
        // That leaves 30000 − 10000 = 20000 in the deposit.
        String named = withReqNbr(read("caf_withdraw_notice.json"), reqNbr).replace("\"20000.00\"", "\"10000.00\"")
                .replace("\"reqNbr\"", "\"notifyId\": \"" + notice.getNotifyId() + "\", \"reqNbr\"");
        assertEquals("SUCCESS", caf("cafWithdrawNAcc", named, query).getStatus());
        assertEquals(0, new BigDecimal("20000.00").compareTo(balance(ACC + reqNbr)));

        // Only the request serial changes (0005 to 0006), so this is a new request. It carries no
        // notice ID and draws the file's 20000.00, bringing the deposit to zero.
        String unnamed = withReqNbr(read("caf_withdraw_notice.json"), reqNbr).replace("ABC-CAF-0005", "ABC-CAF-0006");
        assertEquals("SUCCESS", caf("cafWithdrawNAcc", unnamed, query.replace("ABC-CAF-0005", "ABC-CAF-0006")).getStatus());
        assertEquals(0, BigDecimal.ZERO.compareTo(balance(ACC + reqNbr)));
        // 30000 went out, and 10000 plus 20000 came back, so the current account ends where it
        // began.
        assertEquals(0, before.compareTo(balance(ACC)));
    }

    /** The stored notice whose cancellation the caller asked for: CFRT10 cancels it at the bank, CQRA28 reports it. */
    @Test
    public void noticeCancelled() throws Exception {
        String query = read("queryCaf_cancel_notice.json");
        // No request is sent first: the notice to cancel is already in the stored data, and the
        // two queries alone drive the cancellation.
        call("queryCurAndFixed", query);
        assertEquals("NTS_CANCEL_FINISHED", ((QueryCurAndFixedResponse) call("queryCurAndFixed", query)).getBody().getDetails().get(0).getStatus());
        // Checks the bank side as well: the ledger's notice is marked cancelled.
        assertTrue(fixture.ledger.notice("TZ00000001").cancelled);
    }

    @Test
    public void financingShelfPurchaseAndRedemption() throws Exception {
        // The product shelf must list the product that the purchase file buys.
        List<FinancingProductDetail> shelf = ((QueryFinancingResponse) call("queryFinancing", read("financing_products.json"))).getBody().getDetails();
        assertTrue(shelf.stream().map(FinancingProductDetail::getProductCode).collect(Collectors.toList()).contains("AXTTL001"));

        BigDecimal before = balance(ACC);
        // The purchase takes 20000.00 from the current account.
        assertEquals("SUCCESS", financing("buyFinancing", read("financing_buy.json"), read("queryFinancing_buy.json")).getStatus());
        assertEquals(0, before.subtract(new BigDecimal("20000.00")).compareTo(balance(ACC)));

        // The contract number the purchase stored in Reserved1 of the record for ABC-LC-0001
        // replaces the placeholder in the redeem file.
        String contract = FinancingService.getInstance().selectByBatchSeqID("ABC-LC-0001").get(0).getReserved1();
        String redeem = read("financing_redeem.json").replace("LC000001", contract);
        call("redeemFinancing", redeem);
        // Submitted and paid the day before its status is asked: the query still finds it.
        LocalDate today = LocalDate.now();
        // Moves the bank's redemption postings back a day, found by the transaction code in their
        // reference.
        fixture.ledger.transactions(ACC, today, today).stream().filter(t -> t.ref.contains("CFLC03"))
                .forEach(t -> t.dateTime = t.dateTime.minusDays(1));
        List<FinancingInfo> redeemed = FinancingService.getInstance().selectByBatchSeqID("ABC-LC-0002");
        // Moves the gateway's submit time back a day as well, so both sides agree on the earlier
        // date. The save makes the next query read it.
        redeemed.forEach(info -> info.setSubmitSuccessTime(info.getSubmitSuccessTime().minusDays(1)));
        FinancingService.getInstance().save(redeemed);
        String query = read("queryFinancing_redeem.json");
        call("queryBuyFinancing", query);
        assertEquals("SUCCESS", ((QueryBuyFinancingResponse) call("queryBuyFinancing", query)).getBody().getDetails().get(0).getStatus());
        // Bought for 20000 and 5000 returned by the redemption, so the account ends 15000 below
        // its start.
        assertEquals(0, before.subtract(new BigDecimal("15000.00")).compareTo(balance(ACC)));
    }

    @Test
    public void renminbiRemittance() throws Exception {
        BigDecimal before = balance(ACC);
        // The renminbi remittance takes 8000.00 from the current account.
        assertEquals("BANK_SUCCESS", remit("cny").getEbStatus());
        assertEquals(0, before.subtract(new BigDecimal("8000.00")).compareTo(balance(ACC)));
    }

    /** GFRB10 from the dollar account; its invoice goes over SFTP and is tied to the remittance (GFAT01). */
    @Test
    public void foreignCurrencyRemittanceWithAttachment() throws Exception {
        BigDecimal before = balance(USD_ACC);
        assertEquals("BANK_SUCCESS", remit("usd").getEbStatus());
        assertEquals(0, before.subtract(new BigDecimal("1200.00")).compareTo(balance(USD_ACC)));
        // Finds the invoice's attachment rows by file name. One of them must carry bank status
        // 0000, the code AbcDcServer answers with on success.
        DynamicObjectCollection attachments = QueryServiceHelper.query("aqap_pay_attachment", "status,bank_status",
                new QFilter[]{new QFilter("file_name", "=", "invoice-FP-ABC-0001.txt")});
        assertTrue(attachments.stream().anyMatch(row -> "0000".equals(row.getString("bank_status"))));
    }

    /** The bank's refusals: a deposit beyond the balance (2004), a purchase below the product's minimum, a remittance beyond the balance. */
    @Test
    public void refusals() throws Exception {
        BigDecimal before = balance(ACC);
        // A new serial (0901) keeps this apart from the fixed-deposit test's request, and
        // 99000000.00 is beyond the balance.
        String big = read("caf_current_to_fixed.json").replace("ABC-CAF-0001", "ABC-CAF-0901").replace("50000.00", "99000000.00");
        call("currentAndFixed", big);
        CurAndFixedRespDetail deposit = ((QueryCurAndFixedResponse) call("queryCurAndFixed",
                read("queryCaf_current_to_fixed.json").replace("ABC-CAF-0001", "ABC-CAF-0901"))).getBody().getDetails().get(0);
        // Only one status query is made here. The expected result is UNKNOWN with the bank's code
        // 2004, the code AbcDcServer gives for lack of funds.
        assertEquals("UNKNOWN", deposit.getStatus());
        assertEquals("2004", deposit.getBankStatus());

        // Same purchase under a new serial, for a product whose minimum purchase the amount does
        // not reach.
        String small = read("financing_buy.json").replace("ABC-LC-0001", "ABC-LC-0901").replace("AXTTL001", "AXJX0180");
        BuyFinancingResponseDetail bought = financing("buyFinancing", small, read("queryFinancing_buy.json").replace("ABC-LC-0001", "ABC-LC-0901"));
        assertEquals("FAIL", bought.getStatus());
        assertTrue(bought.getBankStatusMsg(), bought.getBankStatusMsg().contains("起购金额"));
        // Neither refused deposit nor refused purchase moved any money.
        assertEquals(0, before.compareTo(balance(ACC)));

        BigDecimal usd = balance(USD_ACC);
        // Drops the dollar balance to 100.00, below the 1200.00 the remittance needs. The finally
        // block restores it so later tests see the real balance.
        fixture.ledger.account(USD_ACC).balance = new BigDecimal("100.00");
        try {
            assertEquals("BANK_FAIL", remit(read("overseaPay_usd.json").replace("ABC-GJ-0002", "ABC-GJ-0902"),
                    read("queryPay_overseaPay_usd.json").replace("ABC-GJ-0002", "ABC-GJ-0902")).getEbStatus());
        } finally {
            fixture.ledger.account(USD_ACC).balance = usd;
        }
    }
}
