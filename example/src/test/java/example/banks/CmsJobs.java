package example.banks;

import static org.junit.Assert.assertNull;

import java.util.List;

import example.BankFixture;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.pay.PayResponse;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import stubs.bank.BankServer;
import stubs.bank.cms.CmsServer;
import stubs.bank.proxy.ProxyServer;

/** The banks on the CMS <ap> stand-in: the bank and the front-end proxy in-process, the gateway pointed at both. */
class CmsJobs implements AutoCloseable {

    final BankFixture fixture;
    private final ProxyServer proxy = new ProxyServer();

    CmsJobs(String loginID) throws Exception {
        this(new CmsServer(), loginID);
    }

    CmsJobs(BankServer bank, String loginID) throws Exception {
        this(bank, loginID, true);
    }

    CmsJobs(BankServer bank, String loginID, boolean withProxy) throws Exception {
        fixture = new BankFixture(bank, "exchangePort", loginID);
        // Without the proxy, no frontProxy_Port is set for the login.
        if (withProxy) {
            BankFixture.setLoginParam(loginID, "frontProxy_Port", String.valueOf(proxy.start(fixture.ledger, 0)));
        }
    }

    /** A one-line payment of the given sub-business type (pay, pay_for_salary). */
    static String pay(String batch, String subBizType, String payer, String payee, String payeeName, String bankName, String amount) {
        // The total amount and the single line's amount are the same value. The line id is the
        // batch id plus -1, and only pay_for_salary adds the useCN field.
        return "{\"header\":{\"customId\":\"T100\",\"accNo\":\"" + payer + "\",\"currency\":\"CNY\",\"bizType\":\"pay\",\"subBizType\":\""
                + subBizType + "\"},\"body\":{\"batchSeqID\":\"" + batch + "\",\"totalCount\":1,\"totalAmount\":\"" + amount + "\",\"details\":[{"
                + "\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"" + payee + "\",\"incomeAccName\":\"" + payeeName + "\","
                + "\"incomeBankName\":\"" + bankName + "\",\"amount\":\"" + amount + "\","
                + ("pay_for_salary".equals(subBizType) ? "\"useCN\":\"工资\"," : "") + "\"explanation\":\"工资\"}]}}";
    }

    static String query(String batch, String payer) {
        return "{\"header\":{\"customId\":\"T100\",\"accNo\":\"" + payer + "\",\"bizType\":\"queryPay\"},\"body\":{\"batchSeqId\":\"" + batch + "\"}}";
    }

    Object call(String service, String json) throws Exception {
        return fixture.gateway.call(service, json);
    }

    /** Sends a payment, then asks its status until the bank has settled every line (or tries run out). */
    List<PayDetail> payAndQuery(String payJson, String queryJson) throws Exception {
        PayResponse paid = (PayResponse) call("pay", payJson);
        assertNull(paid.getException());
        List<PayDetail> details = null;
        // Sleeps before each query, for up to 40 tries or about four seconds. Here BANK_UNKNOWN
        // counts as final along with success and fail; if no answer settles, the last one is
        // returned.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            details = ((QueryPayResponse) call("queryPay", queryJson)).getBody().getDetails();
            if (details.stream().allMatch(d -> d.getEbStatus().matches("BANK_(SUCCESS|FAIL|UNKNOWN)"))) {
                break;
            }
        }
        return details;
    }

    @Override
    public void close() {
        proxy.close();
        fixture.close();
    }
}
