/*
 * Runs same-bank, cross-bank and link payments through the gateway over an EwebBankServer. The
 * tests check final statuses, ledger balance changes and the payment implementation the gateway
 * chose. One fixture is shared by the whole class, so balances carry over between tests. Each test
 * therefore reads balances before acting and asserts only the difference. The static pay and
 * payAndQuery helpers are also used by FjhxbTest with its own fixture.
 */
package example.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import example.BankFixture;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.pay.PayResponse;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.aqap.common.framework.services.LinkPaymentInfoService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import stubs.bank.eweb.EwebBankServer;

/** 广东农信 (GDNXS_DC) on the /eweb stand-in: same-bank and cross-bank transfers, their routing and status; link payment. */
public class GdnxsTest {

    static final String PAYER = "80020000000001";
    /**
     * Static, so the gateway, ledger and login parameters persist across all tests of the class.
     */
    static BankFixture fixture;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new BankFixture(new EwebBankServer(), "exchangePort", "GDNXS-L1");
    }

    @AfterClass
    public static void stop() {
        fixture.close();
    }

    /** Sends a payment and asks its status until the bank reports a final one (or tries run out). */
    static List<PayDetail> payAndQuery(BankFixture fixture, String payJson, String accNo, String batch) throws Exception {
        PayResponse paid = (PayResponse) fixture.gateway.call("pay", payJson);
        // A payment the gateway rejects outright fails here rather than later while polling.
        assertNull(paid.getException());
        // The query names the batch with batchSeqId, while the payment body built by pay uses
        // batchSeqID.
        String query = "{\"header\":{\"customId\":\"T100\",\"accNo\":\"" + accNo + "\",\"bizType\":\"queryPay\"},"
                + "\"body\":{\"batchSeqId\":\"" + batch + "\"}}";
        List<PayDetail> details = null;
        // Up to 40 polls 100 milliseconds apart. If no final status arrives, the last details are
        // returned and the caller's status assertion reports the failure.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            details = ((QueryPayResponse) fixture.gateway.call("queryPay", query)).getBody().getDetails();
            // An empty detail list also ends the loop, since allMatch holds on no elements.
            if (details.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS") || d.getEbStatus().equals("BANK_FAIL"))) {
                break;
            }
        }
        return details;
    }

    static String pay(String batch, String payer, String payee, String payeeName, String bankName, String amount) {
        // Builds a one-line payment whose total equals the line amount. For example, batch "B"
        // with amount "10.00" gives totalCount 1 and one detail with detailSeqID "B-1".
        return "{\"header\":{\"customId\":\"T100\",\"accNo\":\"" + payer + "\",\"currency\":\"CNY\",\"bizType\":\"pay\",\"subBizType\":\"pay\"},"
                + "\"body\":{\"batchSeqID\":\"" + batch + "\",\"totalCount\":1,\"totalAmount\":\"" + amount + "\",\"details\":[{"
                + "\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"" + payee + "\",\"incomeAccName\":\"" + payeeName + "\","
                + "\"incomeBankName\":\"" + bankName + "\",\"amount\":\"" + amount + "\",\"explanation\":\"test\"}]}}";
    }

    static BigDecimal balance(String accNo) {
        // Reads the bank side's balance from the shared fixture's ledger.
        return fixture.ledger.account(accNo).balance;
    }

    @Test
    public void sameBankTransferAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        BigDecimal payee = balance("80020000000002");
        List<PayDetail> details = payAndQuery(fixture, BankFixture.request("gdnxs/samePay.json"), PAYER, "GDNXS-SAME-1");
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        // The payer must drop by exactly the 1200.00 in the request file, and the payee below must
        // rise by the same amount.
        assertEquals(0, payer.subtract(new BigDecimal("1200.00")).compareTo(balance(PAYER)));
        assertEquals(0, payee.add(new BigDecimal("1200.00")).compareTo(balance("80020000000002")));
        // The gateway stores which implementation handled each batch; a same-bank payee must route
        // to the same-bank class.
        assertEquals("kd.ebg.aqap.banks.gdnxs.dc.services.payment.same.SamePaymentImpl",
                PaymentInfoService.getInstance().selectByBatchSeqID("GDNXS-SAME-1").get(0).getImplClassName());
    }

    @Test
    public void crossBankTransferAndItsStatus() throws Exception {
        BigDecimal payer = balance(PAYER);
        List<PayDetail> details = payAndQuery(fixture, BankFixture.request("gdnxs/otherPay.json"), PAYER, "GDNXS-OTHER-1");
        assertEquals("BANK_SUCCESS", details.get(0).getEbStatus());
        assertEquals(0, payer.subtract(new BigDecimal("2300.00")).compareTo(balance(PAYER)));
        // A payee at another bank must route to the cross-bank implementation instead.
        assertEquals("kd.ebg.aqap.banks.gdnxs.dc.services.payment.other.OtherPaymentImpl",
                PaymentInfoService.getInstance().selectByBatchSeqID("GDNXS-OTHER-1").get(0).getImplClassName());
    }

    @Test
    public void linkPayDownToTheChildThenToThePayees() throws Exception {
        String child = "80020000000002";
        BigDecimal parent = balance(PAYER);
        BigDecimal childBefore = balance(child);
        BigDecimal payee1 = balance("10030000000001");
        BigDecimal payee2 = balance("10030000000002");
        // The link payment first moves funds from PAYER down to the child account, and the child
        // then pays the final payees.
        LinkPayResponse sent = (LinkPayResponse) fixture.gateway.call("linkPay", BankFixture.request("gdnxs/linkPay.json"));
        assertNull(sent.getException());
        // each status query that finds the transfers down final sends the payments from the child
        List<PayDetail> details = null;
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            details = ((QueryPayResponse) fixture.gateway.call("queryPay", BankFixture.request("gdnxs/linkPayQuery.json"))).getBody().getDetails();
            // Polling stops only once all four lines exist and have succeeded. The child's
            // payments appear after the transfers down become final.
            if (details.size() == 4 && details.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS"))) {
                break;
            }
        }
        assertEquals(4, details.size());
        assertTrue(details.stream().allMatch(d -> d.getEbStatus().equals("BANK_SUCCESS")));
        // Two of the four lines pay the 1003 payee accounts; the other two are the transfers down
        // to the child.
        assertEquals(2, details.stream().filter(d -> d.getIncomeAccNo().startsWith("1003")).count());
        // The parent loses 3000.00, the sum of the 1000.00 and 2000.00 payments. The child
        // receives it and pays it all on, so its balance ends unchanged.
        assertEquals(0, parent.subtract(new BigDecimal("3000.00")).compareTo(balance(PAYER)));
        assertEquals(0, childBefore.compareTo(balance(child)));
        assertEquals(0, payee1.add(new BigDecimal("1000.00")).compareTo(balance("10030000000001")));
        assertEquals(0, payee2.add(new BigDecimal("2000.00")).compareTo(balance("10030000000002")));
        // The link payment's own records must also all reach success, not only the payment lines.
        assertTrue(LinkPaymentInfoService.getInstance().selectByBatchSeqId("GDNXS-LINK-1").stream()
                .allMatch(l -> l.getEbStatus().equals("BANK_SUCCESS")));
    }

    @Test
    public void bankRulesAndErrors() throws Exception {
        // beyond the balance: the bank accepts the instruction, then reports it failed; nothing moves
        BigDecimal before = balance("80020000000002");
        // Pays 99999.00 from 80020000000002 to PAYER, more than that account holds.
        List<PayDetail> details = payAndQuery(fixture, pay("GDNXS-ERR-1", "80020000000002", PAYER, "广东示例实业有限公司", "广东农信", "99999.00"),
                "80020000000002", "GDNXS-ERR-1");
        assertEquals("BANK_FAIL", details.get(0).getEbStatus());
        assertEquals(0, before.compareTo(balance("80020000000002")));

        // a same-bank transfer to an account the bank does not hold fails
        details = payAndQuery(fixture, pay("GDNXS-ERR-2", PAYER, "80029999999999", "无此户", "广东农信", "10.00"), PAYER, "GDNXS-ERR-2");
        assertEquals("BANK_FAIL", details.get(0).getEbStatus());

        // a wrong password: the bank answers EBLN0002 and the payment stays unconfirmed, nothing booked
        BigDecimal payer = balance(PAYER);
        // The fixture is shared, so the password must be restored in finally or every later test
        // would fail to sign on.
        BankFixture.setLoginParam("GDNXS-L1", "userPassword", "wrong");
        try {
            details = payAndQuery(fixture, pay("GDNXS-ERR-3", PAYER, "80020000000002", "广东示例商贸有限公司", "广东农信", "10.00"), PAYER, "GDNXS-ERR-3");
        } finally {
            BankFixture.setLoginParam("GDNXS-L1", "userPassword", "eweb6300");
        }
        assertEquals("BANK_UNKNOWN", details.get(0).getEbStatus());
        assertEquals("EBLN0002", details.get(0).getBankStatus());
        // The payer balance is unchanged because nothing was booked at the bank.
        assertEquals(0, payer.compareTo(balance(PAYER)));
    }
}
