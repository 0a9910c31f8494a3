package kd.ebg.aqap.business.balancereconciliation.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.task.BalanceReconciliationTask;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;

/**
 * Hands the balance reconciliation feedback of each bank login to the bank in a background task.
 */
public class ReconciliationUtil {

    /**
     * Cache key marking the feedback of an account, currency and month (yyyyMM) in progress.
     */
    public static String getCacheKey(String accNo, String currency, String month) {
        // Parts follow in the order account, currency, month, e.g.
        // "aqap_balance_reconciliation_6222_CNY_202403". Every place that writes or reads the
        // marker must build the key this same way.
        return "aqap_balance_reconciliation_" + accNo + "_" + currency + "_" + month;
    }

    /**
     * One BalanceReconciliationTask per bank login, on that login's reconciliation thread pool.
     */
    public void async(Map<String, List<BalanceReconciliationDetail>> groupMap) {
        for (Map.Entry<String, List<BalanceReconciliationDetail>> entry : groupMap.entrySet()) {
            List<BalanceReconciliationDetail> details = entry.getValue();
            // An empty group has no first record to build the context from, so it gets no task.
            if (details.isEmpty()) {
                continue;
            }
            // Built once per group, so all its requests share the first record's bank version and
            // the same log ids.
            EBContext context = buildContext(entry.getKey(), details.get(0), "balanceReconciliation");
            List<BankBalanceReconciliationRequest> requests = new ArrayList<>(details.size());
            for (BalanceReconciliationDetail detail : details) {
                BankBalanceReconciliationRequest request = new BankBalanceReconciliationRequest();
                request.setDetail(detail);
                request.setHeader(buildHeader(detail, context, "balanceReconciliation"));
                requests.add(request);
            }
            // The returned Future is dropped, so this method neither waits for the task nor sees
            // its outcome.
            EBThreadPools.getBalanceReconciliationThreadPool(context.getCustomID(), context.getBankLoginID())
                    .submit(new BalanceReconciliationTask(requests, context));
        }
    }

    /**
     * Context of the background task: the caller's customer and log ids, the record's bank
     * version and the group's bank login.
     */
    public static EBContext buildContext(String bankLoginID, BalanceReconciliationDetail detail, String bizName) {
        // Reads the caller's thread context, so this must run on the request thread, before the
        // task starts. Customer and log request ids are carried over so the task's logs join the
        // caller's.
        EBContext current = EBContext.getContext();
        // One fresh sequence fills the request, biz and every logger id, tying all logs of the
        // task together.
        String seq = Sequence.genSequence();
        return EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(current.getCustomID())
                .requestSeqID(seq)
                .bizName(bizName)
                .subBizName(bizName)
                .bankVersionID(detail.getBankVersionID())
                .bizSeqID(seq)
                .bankLoginID(bankLoginID)
                .logRequestSeqID(current.getLogRequestSeqID())
                .logBizSeqID(seq)
                .loggerBatchNo(seq)
                .loggerDetailNo(seq)
                .loggerBankNo(seq)
                .build();
    }

    /**
     * Header of one record: its account and its ISO currency turned into the bank's code.
     */
    public static BankHeader buildHeader(BalanceReconciliationDetail detail, EBContext context, String bizType) {
        BankHeader header = new BankHeader();
        header.setCustomerID(context.getCustomID());
        header.setBankVersionID(context.getBankVersionID());
        header.setBankLoginID(context.getBankLoginID());
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        // Each header gets its own sequence, apart from the one in the context.
        header.setRequestSeqID(Sequence.genSequence());
        // The record holds the ISO code; the bank's code is looked up per bank version and
        // customer.
        header.setBankCurrency(CurrencyUtils.convert2Bank(detail.getCurrency(), context.getBankVersionID(), context.getCustomID()));
        // Looked up by account number among the enabled accounts of this customer.
        header.setAcnt(BankAcntService.getInstance().selectEnableByCustomIDAndAccNo(detail.getAccNo(), context.getCustomID()));
        return header;
    }
}
