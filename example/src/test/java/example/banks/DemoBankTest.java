/*
 * Runs the account-cancel and balance-reconciliation services through the gateway of a BankFixture
 * built over a DemoBankServer. It checks both the gateway's responses and what the bank server
 * records. Each test gets a fresh server and fixture from start and releases them in stop. The
 * call helper blocks until background tasks finish so assertions see their effects. The
 * reconciliation test runs the statement job first, then feeds the statements back, then queries
 * twice, expecting the status to advance between the two queries.
 */
package example.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.BankFixture;
import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliation;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationResponse;
import kd.ebg.egf.common.entity.base.EBResponse;
import stubs.bank.demo.DemoBankServer;

/**
 * The account cancel and balance reconciliation jobs, through the stand-in plug-in
 * kd.ebg.aqap.banks.demo (stubs/bank-plugin, bank version PAB_OPA) and its bank's stand-in.
 */
public class DemoBankTest {

    /**
     * The statement job is invoked by class name through the same gateway entry as the services.
     */
    private static final String STATEMENTS_JOB = "kd.ebg.aqap.business.balancereconciliation.schedule.BalanceStatementScheduleJob";

    private DemoBankServer bank;
    private BankFixture fixture;

    @Before
    public void start() throws Exception {
        // A new server per test keeps accounts cancelled in one test from affecting the next.
        bank = new DemoBankServer();
        fixture = new BankFixture(bank, "exchangePort", "PAB_OPA_01");
    }

    @After
    public void stop() {
        fixture.close();
    }

    private static String request(String file) throws Exception {
        return BankFixture.request("demo/" + file);
    }

    /** Calls the service and waits for the work it started in the background. */
    private EBResponse call(String service, String json) throws Exception {
        EBResponse response = (EBResponse) fixture.gateway.call(service, json);
        // Fails the test if the background work started by the service has not finished within
        // 5000 milliseconds.
        assertTrue(ThreadPools.awaitOnceTasks(5000));
        return response;
    }

    @Test
    public void cancelApply() throws Exception {
        CancelApplyResponse cancelled = (CancelApplyResponse) call("cancelApply", request("cancelApply.json"));
        assertNull(cancelled.getException());
        assertTrue(cancelled.getBody().isSuccess());
        // The cancellation must have reached the bank server, not just been reported as
        // successful.
        assertTrue(bank.isCancelled("62220070000002"));

        // a bank version the service does not serve is refused before any bank call
        assertNotNull(call("cancelApply", request("cancelApply_refused.json")).getException());
        // Confirms the refused request never reached the bank server.
        assertFalse(bank.isCancelled("95599000000001"));
    }

    @Test
    public void cancelApplyRefusedByTheBank() throws Exception {
        call("cancelApply", request("cancelApply.json"));
        // already cancelled, and an account the bank does not hold
        assertNotNull(call("cancelApply", request("cancelApply.json")).getException());
        // Swapping in an account number the bank does not hold makes the same request fail at the
        // bank.
        assertNotNull(call("cancelApply", request("cancelApply.json").replace("62220070000002", "62220070009999")).getException());
        assertFalse(bank.isCancelled("62220070009999"));
    }

    @Test
    public void statementsFeedbackAndItsResult() throws Exception {
        // The job's response is ignored; only the statements it produces are needed, so the wait
        // follows directly.
        fixture.gateway.call(STATEMENTS_JOB, request("balanceStatements.json"));
        assertTrue(ThreadPools.awaitOnceTasks(5000));

        List<BalanceReconciliation> fed = ((BalanceReconciliationResponse) call("balanceReconciliation",
                request("balanceReconciliation.json"))).getBody().getBalanceReconciliations();
        assertEquals(2, fed.size());
        for (BalanceReconciliation r : fed) {
            assertEquals(r.getError(), "PACKAGED", r.getStatus());
            // compareTo is used so that a fed-back balance with a different scale from the ledger
            // value still counts as equal.
            assertEquals(0, fixture.ledger.balanceAt(r.getAccNo(), LocalDate.of(2026, 10, 31)).compareTo(new BigDecimal(r.getBalance())));
        }
        String query = request("queryBalanceReconciliation.json");
        List<BalanceReconciliation> submitted = ((QueryBalanceReconciliationResponse) call("queryBalanceReconciliation", query))
                .getBody().getBalanceReconciliations();
        // The same query is sent twice: the first is expected to see the submitted state and the
        // second the final one.
        assertEquals("SUBMITED", submitted.get(0).getStatus());
        List<BalanceReconciliation> done = ((QueryBalanceReconciliationResponse) call("queryBalanceReconciliation", query))
                .getBody().getBalanceReconciliations();
        assertEquals("SUCCESS", done.get(0).getStatus());
        assertEquals("SUCCESS", done.get(1).getStatus());

        // a statement already fed back is not sent again
        BalanceReconciliation again = ((BalanceReconciliationResponse) call("balanceReconciliation",
                request("balanceReconciliation.json"))).getBody().getBalanceReconciliations().get(0);
        // Feeding back an already-fed statement reports an error on the item instead of resending
        // it.
        assertNotNull(again.getError());
    }
}
