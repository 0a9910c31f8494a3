/*
 * Runs the gateway's jobs for login jlbcms01 against a CMS server and checks each result against
 * that server's ledger. One CmsJobs serves the whole class, so tests that move money record
 * balances first and assert only the change. Beyond balance, details and payments, it checks that
 * the server answers a ping, survives a malformed raw frame, and reports bank-side refusals.
 */
package example.banks;

import example.BankFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;

/** 吉林银行 (JLB_CMS) on the CMS stand-in. */
public class JlbCmsTest {

    static final String PAYER = "6229000000006101";
    static final String PAYEE = "6229000000006102";
    /**
     * Shared by every test; created in start and closed in stop.
     */
    static CmsJobs jobs;

    @BeforeClass
    public static void start() throws Exception {
        jobs = new CmsJobs("jlbcms01");
    }

    @AfterClass
    public static void stop() {
        jobs.close();
    }

    static BigDecimal balance(String accNo) {
        // Gives the ledger's figure, independent of what the gateway reports.
        return jobs.fixture.ledger.account(accNo).balance;
    }

    @Test
    public void balance() throws Exception {
        BatchBalanceResponse response = (BatchBalanceResponse) jobs.call("balance", BankFixture.request("jlb/balance.json"));
        assertNull(response.getException());
        assertEquals(0, balance(PAYER).compareTo(new BigDecimal(response.getBody().getBalances().get(0).getCurrentBalance())));
    }

    @Test
    public void details() throws Exception {
        DetailResponse response = (DetailResponse) jobs.call("detail", BankFixture.request("jlb/detail.json"));
        assertNull(response.getException());
        // The detail request file is expected to yield exactly two entries.
        assertEquals(2, response.getBody().getDetails().size());
    }

    @Test
    public void companyPaymentAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        BigDecimal payee = balance(PAYEE);
        List<PayDetail> details = jobs.payAndQuery(BankFixture.request("jlb/pay.json"), BankFixture.request("jlb/queryPay.json"));
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals(0, payer.subtract(new BigDecimal("1500.00")).compareTo(balance(PAYER)));
        // The payer falls and the payee rises by the same 1500.00.
        assertEquals(0, payee.add(new BigDecimal("1500.00")).compareTo(balance(PAYEE)));
    }

    @Test
    public void salaryPaymentAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        List<PayDetail> details = jobs.payAndQuery(BankFixture.request("jlb/salary.json"), BankFixture.request("jlb/querySalary.json"));
        assertEquals(2, details.size());
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals("BANK_SUCCESS", details.get(1).getEbStatus());
        // Both salary lines are debited from PAYER: 8300.00 in total.
        assertEquals(0, payer.subtract(new BigDecimal("8300.00")).compareTo(balance(PAYER)));
    }

    @Test
    public void pingAndAnUnreadableFrameLeaveTheBankServing() throws Exception {
        // The ping template belongs to another bank, so its bank version and login are rewritten;
        // the echoed data must then name JLB_CMS and jlbcms01.
        MonitorResponse ping = (MonitorResponse) jobs.call("ping",
                BankFixture.request("other/ping.json").replace("GDNXS_DC", "JLB_CMS").replace("GDNXS-L1", "jlbcms01"));
        assertNull(ping.getException());
        assertEquals("#ping#[{\"bankVersionId\":\"JLB_CMS\",\"bankLoginId\":\"jlbcms01\"}]", ping.getBody().getData());

        // A raw TCP connection to the server's port bypasses the gateway, so the server receives
        // bytes that are no valid frame.
        try (Socket socket = new Socket("127.0.0.1", jobs.fixture.port)) {
            socket.getOutputStream().write("no frame at all".getBytes(StandardCharsets.US_ASCII));
            // Closing the output side marks the end of the garbage, so the server can reject it
            // without waiting for more bytes.
            socket.shutdownOutput();
            // -1 means the server closed the connection without writing a single byte back.
            assertEquals(-1, socket.getInputStream().read());
        }
        // Re-running the balance test proves the server still serves requests after the bad frame.
        balance();
    }

    @Test
    public void bankRulesAndErrors() throws Exception {
        // beyond the balance: the bank takes the instruction, then reports it failed; nothing moves
        BigDecimal before = balance(PAYEE);
        // Payer and payee are swapped here: PAYEE tries to send 999999.00 to PAYER.
        List<PayDetail> details = jobs.payAndQuery(CmsJobs.pay("JLB-ERR-1", "pay", PAYEE, PAYER, "吉林测试企业一", "吉林银行", "999999.00"),
                CmsJobs.query("JLB-ERR-1", PAYEE));
        assertEquals("BANK_FAIL", details.get(0).getEbStatus());
        // The bank's own failure code is 6, kept beside the gateway status.
        assertEquals("6", details.get(0).getBankStatus());
        assertEquals(0, before.compareTo(balance(PAYEE)));

        // an account the gateway knows and the bank does not: the balance query fails
        BatchBalanceResponse balance = (BatchBalanceResponse) jobs.call("balance", BankFixture.request("jlb/balance.json").replace(PAYER, "6229000000006199"));
        assertNotNull(balance.getException());
        // On failure the response carries an exception and no body at all.
        assertNull(balance.getBody());
    }
}
