/*
 * Holds helpers for financing rows. setState keeps the status, message and bank fields of a row
 * consistent. async hands a saved purchase or redemption batch to a BankFinancingTask on a
 * per-login pool, with its own EBContext. asyncQuery runs the status query on another thread.
 * There, the header's bizType picks the purchase or redemption query interface, the result is
 * saved, and the bank access lock is released.
 */
package kd.ebg.aqap.business.financing.util;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankFinancingTask;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.business.financing.atomic.IQueryBuyFinancing;
import kd.ebg.aqap.business.financing.atomic.IQueryRedeemFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Financing helpers: row state and the asynchronous status query of purchases and redemptions.
 */
public class FinancingUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FinancingUtil.class);

    /**
     * Every row receives the same state and messages.
     */
    public static void setState(List<FinancingInfo> infos, FinancingState state, String errorMsg, String bankStatus, String bankMsg) {
        for (FinancingInfo info : infos) {
            setState(info, state, errorMsg, bankStatus, bankMsg);
        }
    }

    /**
     * Sets the state and its names; a non-empty message replaces the state's own text, and the
     * bank's code and message are kept as given.
     */
    public static void setState(FinancingInfo info, FinancingState state, String errorMsg, String bankStatus, String bankMsg) {
        info.setStatus(state.getId());
        info.setStatusName(state.getEnName());
        // For example, errorMsg null gives statusMsg as the state's Chinese name and errorMsg as
        // an empty string, while "timeout" fills both.
        info.setStatusMsg(StringUtils.isEmpty(errorMsg) ? state.getCnName() : errorMsg);
        info.setErrorMsg(Objects.toString(errorMsg, ""));
        info.setBankStatus(Objects.toString(bankStatus, ""));
        info.setBankStatusMsg(Objects.toString(bankMsg, ""));
        // Only SUBMITED stamps the submit time, and other states leave any earlier time as it was.
        if (state == FinancingState.SUBMITED) {
            info.setSubmitSuccessTime(LocalDateTime.now());
        }
    }

    public static void insertAll(List<FinancingInfo> infos) {
        FinancingService.getInstance().save(infos);
    }

    /**
     * Submits the stored rows of one batch as a BankFinancingTask to the financing thread pool of
     * the bank login; bizType (buyFinancing or redeemFinancing) tells the task which to send.
     */
    public static void async(List<FinancingInfo> infos, String bizType, EBRequest request) {
        // Version and login are read from the caller's context, because the task thread has its
        // own context.
        EBContext current = EBContext.getContext();
        // The request is built here on the caller's thread, since getBankFinancingRequest reads
        // the thread's EBContext.
        BankFinancingRequest bankRequest = FinancingConvert.getBankFinancingRequest(infos, bizType);
        String batchSeqId = infos.get(0).getBatchSeqId();
        // The new context uses the batch id as the business sequence, the log sequence and the
        // logger batch number. It also gets its own request sequence.
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(request.getHeader().getCustomId())
                .requestSeqID(Sequence.genSequence())
                .bizName(bizType)
                .subBizName(bizType)
                .bankVersionID(current.getBankVersionID())
                .bankLoginID(current.getBankLoginID())
                .bizSeqID(batchSeqId)
                .logRequestSeqID(String.valueOf(request.getHeader().getLogRequestSeqID()))
                .logBizSeqID(batchSeqId)
                .loggerBatchNo(batchSeqId)
                .build();
        // The account that getBankFinancingRequest looked up is copied onto the task context.
        context.setBankAcnt(bankRequest.getHeader().getAcnt());
        // The pool is chosen by customer and bank login, so the batch runs on that login's
        // financing pool.
        EBThreadPools.getFinancingThreadPool(context.getCustomID(), context.getBankLoginID())
                .submit(new BankFinancingTask(bankRequest, context));
    }

    /**
     * Queries the bank, on its own thread, for the state of the purchase (bizType naming a
     * purchase) or redemption rows and stores the updated rows.
     */
    public static void asyncQuery(List<FinancingInfo> infos, BankFinancingRequest request) {
        // The caller's context is captured and reinstalled on the worker thread by query.
        EBContext context = EBContext.getContext();
        // The task name combines customer and batch id, for example eb_financing_query_C1_B1.
        String name = "eb_financing_query_" + context.getCustomID() + "_" + request.getBatchSeqId();
        ThreadPools.executeOnceIncludeRequestContext(name, () -> query(infos, request, context), "aqap");
    }

    private static void query(List<FinancingInfo> infos, BankFinancingRequest request, EBContext context) {
        // The context is set first, because initParameter and the bank lookup below read it.
        EBContext.setContext(context);
        String bankVersionID = infos.get(0).getBankVersionID();
        FEPAccess access = null;
        try {
            EBContext.initParameter();
            access = FEPAccessUtil.access(bankVersionID, context.getBankLoginID());
            EBBankFinancingResponse response;
            String bizType = request.getHeader().getBizType();
            // A bizType of "buyFinancing" contains "buy" and picks the purchase query;
            // "redeemFinancing" or null picks the redemption query.
            if (bizType != null && bizType.toLowerCase().contains("buy")) {
                response = BankBundleManager.getInstance().getImpl(bankVersionID, IQueryBuyFinancing.class, request)
                        .queryBuyFinancing(request);
            } else {
                response = BankBundleManager.getInstance().getImpl(bankVersionID, IQueryRedeemFinancing.class, request)
                        .queryRedeemFinancing(request);
            }
            // A null response or null row list falls back to the given rows, so the given rows are
            // saved in that case.
            List<FinancingInfo> result = (response != null && response.getInfos() != null) ? response.getInfos() : infos;
            FinancingService.getInstance().save(result);
        } catch (Exception e) {
            // Failures are logged and not rethrown, so nothing is saved and the caller learns
            // nothing.
            logger.error("查询理财相关交易状态失败", e);
        } finally {
            // The release runs on every path, after success or failure.
            FEPAccessUtil.release(access);
        }
    }
}
