package example.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.BankFixture;
import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.common.entity.biz.credit.Credit;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditReceivedResponse;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditResponse;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditResponse;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditResponseDetail;
import kd.ebg.aqap.common.entity.biz.credit.queryOpenCredit.QueryOpenCreditResponse;
import kd.ebg.egf.common.entity.base.EBResponse;
import stubs.bank.Ledger;
import stubs.bank.credit.CreditServer;

/**
 * The letter-of-credit jobs of bank version ABC_DC, run through the code-less routes and message
 * templates of the example data against the credit stand-in.
 */
public class CreditTest {

    private static final String ACC = "95599000000001";

    private BankFixture fixture;

    @Before
    public void start() throws Exception {
        // Created before and closed after every test, not once per class.
        fixture = new BankFixture(new CreditServer(), "exchangePort", "ABC-CREDIT");
    }

    @After
    public void stop() {
        fixture.close();
    }

    private static String request(String file) throws Exception {
        return BankFixture.request("credit/" + file);
    }

    /** Calls the service, checks it answered without an exception and waits for its background work. */
    private EBResponse call(String service, String json) throws Exception {
        EBResponse response = (EBResponse) fixture.gateway.call(service, json);
        assertNull(String.valueOf(response.getException()), response.getException());
        // Fails if the once-tasks have not finished within 5000, the time argument given to
        // awaitOnceTasks.
        assertTrue(ThreadPools.awaitOnceTasks(5000));
        return response;
    }

    /** Opens the credit of the request, then asks for its result twice: the first asks the bank. */
    private OpenCreditResponseDetail openAndAwait(String open, String query) throws Exception {
        OpenCreditResponse opened = (OpenCreditResponse) call("openCredit", open);
        assertEquals(1, opened.getBody().getDetails().size());
        // The first query's answer is dropped; only the first detail of the second query is
        // returned.
        call("queryOpenCredit", query);
        return ((QueryOpenCreditResponse) call("queryOpenCredit", query)).getBody().getDetails().get(0);
    }

    @Test
    public void openCreditAndItsResult() throws Exception {
        // The remaining CNY line is read first. After a successful 250000.00 credit it must be
        // lower by exactly that amount, and the newest credit in the ledger must carry the
        // returned credit number.
        BigDecimal left = fixture.ledger.creditLineLeft(ACC, "CNY");
        OpenCreditResponseDetail detail = openAndAwait(request("openCredit.json"), request("queryOpenCredit.json"));
        assertEquals("BANK_SUCCESS", detail.getEbStatus());
        List<Ledger.Credit> credits = fixture.ledger.credits(ACC, true);
        assertEquals(credits.get(credits.size() - 1).creditNo, detail.getCreditNo());
        assertEquals(0, left.subtract(new BigDecimal("250000.00")).compareTo(fixture.ledger.creditLineLeft(ACC, "CNY")));
    }

    @Test
    public void openCreditBeyondTheLineIsRefused() throws Exception {
        // The same request with the amount raised to 900000.00, which the test expects to exceed
        // the line: the result must be BANK_FAIL and the account's credit list must hold a single
        // entry.
        OpenCreditResponseDetail detail = openAndAwait(request("openCredit.json").replace("250000.00", "900000.00"),
                request("queryOpenCredit.json"));
        assertEquals("BANK_FAIL", detail.getEbStatus());
        assertEquals(1, fixture.ledger.credits(ACC, true).size());
    }

    @Test
    public void creditsAppliedForAndReceived() throws Exception {
        List<String> applied = ((QueryCreditResponse) call("queryCredit", request("queryCredit.json"))).getBody().getCredits()
                .stream().map(Credit::getCreditNo).collect(Collectors.toList());
        // The gateway's credit numbers must match the ledger's list in the same order.
        assertEquals(fixture.ledger.credits(ACC, true).stream().map(c -> c.creditNo).collect(Collectors.toList()), applied);

        QueryCreditReceivedResponse received = (QueryCreditReceivedResponse) call("queryCreditReceived", request("queryCreditReceived.json"));
        assertEquals("LC8800123", received.getBody().getReceivedCredits().get(0).getCreditNo());
        assertEquals("USD", received.getBody().getReceivedCredits().get(0).getCurrency());

        // an account the bank does not hold
        assertNotNull(((EBResponse) fixture.gateway.call("queryCredit", request("queryCredit.json").replace(ACC, "95599000009999"))).getException());
    }
}
