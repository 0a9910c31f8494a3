/*
 * Groups of reconciliation records, keyed by bank login, become result-query requests that run in
 * background tasks. For each group that has records, async builds one EBContext from the group's
 * first record with ReconciliationUtil.buildContext. It then builds a header for every record with
 * ReconciliationUtil.buildHeader and submits one QueryBalanceReconciliationTask to the pool chosen
 * by the context's customer and bank login.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.task.QueryBalanceReconciliationTask;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.context.EBContext;

/**
 * Hands the result query of each bank login's submitted feedback to the bank in a background
 * task.
 */
public class QueryReconciliationUtil {

    /**
     * One QueryBalanceReconciliationTask per bank login, on that login's query thread pool.
     */
    public void async(Map<String, List<BalanceReconciliationDetail>> groupMap) {
        for (Map.Entry<String, List<BalanceReconciliationDetail>> entry : groupMap.entrySet()) {
            List<BalanceReconciliationDetail> details = entry.getValue();
            // An empty group is skipped because the context needs the group's first record.
            if (details.isEmpty()) {
                continue;
            }
            // Every request of the group shares this context, so every header takes the first
            // record's bank version.
            EBContext context = ReconciliationUtil.buildContext(entry.getKey(), details.get(0), "queryBalanceReconciliation");
            List<BankQueryBalanceReconciliationRequest> requests = new ArrayList<>(details.size());
            for (BalanceReconciliationDetail detail : details) {
                BankQueryBalanceReconciliationRequest request = new BankQueryBalanceReconciliationRequest();
                request.setDetail(detail);
                request.setHeader(ReconciliationUtil.buildHeader(detail, context, "queryBalanceReconciliation"));
                requests.add(request);
            }
            // The task is submitted and not awaited, so async returns before the bank answers.
            EBThreadPools.getQueryBalanceReconciliationThreadPool(context.getCustomID(), context.getBankLoginID())
                    .submit(new QueryBalanceReconciliationTask(requests, context));
        }
    }
}
