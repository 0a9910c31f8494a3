/*
 * A background task that sends balance reconciliation results back to the bank for a batch of
 * requests and stores what the bank returns. doBiz restores the captured EBContext and logging MDC
 * on the worker thread. It takes the ISO currency and month from the first request, then handles
 * each request in turn and always clears that request's cache entry. handle looks up the
 * bank-specific IBalanceReconciliation implementation and holds FEP access around the bank call.
 * On failure it saves the detail as UNKNOWN and rethrows; on success it saves the detail from the
 * response. One failing request is logged and does not stop the rest.
 */
package kd.ebg.aqap.business.balancereconciliation.task;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationUtil;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.slf4j.MDC;

/**
 * @Description 异步余额对账结果反馈
 */
public class BalanceReconciliationTask extends AbstractTask {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceReconciliationTask.class);
    /**
     * The repository is fetched from the Spring context when the task object is built, not when it
     * runs.
     */
    private BalanceReconciliationDetailRepository balanceDetailRepository = SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);
    /**
     * Currency and month are read only from the first element and then used for every request, so
     * the batch is treated as one account currency and month.
     */
    private List<BankBalanceReconciliationRequest> requests;
    private EBContext context;

    public BalanceReconciliationTask(List<BankBalanceReconciliationRequest> requests, EBContext context) {
        this.requests = requests;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        // The task runs on a pool thread, so the context captured by the constructor must be set
        // again before any logging or bank lookup.
        EBContext.setContext(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");
        MDC.put("bankVersionID", context.getBankVersionID());
        logger.info("异步线程池处理余额反馈开始，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        if (CollectionUtil.isNotEmpty(requests)) {
            // This must be read before the loop, because the loop overwrites each detail's
            // currency with the bank currency. Reading it later would give the bank code instead
            // of the ISO code.
            String isoCurrency = requests.get(0).getDetail().getCurrency();
            // The month is formatted as six digits, a four-digit year followed by a two-digit
            // month. It is part of the cache key and the log text.
            String month = LocalDateUtil.formatDate(requests.get(0).getDetail().getSyncDate(), "yyyyMM");
            for (BankBalanceReconciliationRequest request : requests) {
                try {
                    // 银行将币种改成bank币种，需要重新赋值
                    request.getDetail().setCurrency(request.getHeader().getBankCurrency());
                    handle(request, month, isoCurrency);
                } catch (Throwable ex) {
                    logger.info(ex.getMessage());
                } finally {
                    // The key is built from account number, ISO currency and month. It is deleted
                    // whether handle succeeded or failed.
                    CosmicCache.delete(ReconciliationUtil.getCacheKey(request.getDetail().getAccNo(), isoCurrency, month));
                }
            }
        }
        logger.info("异步线程池处理余额反馈结束，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        return null;
    }

    private void handle(BankBalanceReconciliationRequest request, String month, String isoCurrency) {
        BalanceReconciliationDetail detail = request.getDetail();
        logger.info("开始反馈账号{}在币种{}月份{}的余额对账", detail.getAccNo(), isoCurrency, month);
        // The context is set again and its parameters reinitialized for each request before the
        // bank implementation is chosen.
        EBContext.setContext(context);
        EBContext.initParameter();
        MDC.put("subBizName", "balanceReconciliation");
        IBalanceReconciliation bankBalanceDetail = BankBundleManager.getInstance().getImpl(context.getBankVersionID(),
                IBalanceReconciliation.class, request);
        // The access stays null if FEPAccessUtil.access throws, and that null is what the finally
        // block passes to release.
        FEPAccess access = null;
        EBBankBalanceReconciliationResponse response;
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            response = bankBalanceDetail.handle(request);
        } catch (Throwable ex) {
            logger.info("反馈账号{}在币种{}月份{}的余额对账操作异常，置为交易异常状态，异常信息：{}", detail.getAccNo(), isoCurrency, month, ex.getMessage());
            // Before rethrowing, the request's detail is switched back to the ISO currency and
            // persisted with state UNKNOWN. The wrapped exception then goes to doBiz, which logs
            // it.
            updateStatusUnknown(request.getDetail(), isoCurrency);
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("反馈账号%1$s在币种%2$s月份%3$s的余额对账操作异常。",
                            "BalanceReconciliationTask_0",
                            "ebg-aqap-business", new Object[0]), detail.getAccNo(), isoCurrency, month), ex);
        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        // This line runs only when the bank call returned without throwing. The response's detail
        // is what gets persisted, while the request's own detail only has its currency set back to
        // ISO.
        BalanceReconciliationDetail responseDetail = response.getDetail();
        detail.setCurrency(isoCurrency);
        balanceDetailRepository.updateAll(Collections.singletonList(responseDetail));
    }

    /**
     * Marks the detail UNKNOWN through the shared utility, restores the ISO currency, and saves it
     * as a one-element list.
     */
    private void updateStatusUnknown(BalanceReconciliationDetail detail, String isoCurrency) {
        ReconciliationBusinessUtil.updateBalanceReconciliationState(detail, BalanceReconciliationState.UNKNOWN);
        detail.setCurrency(isoCurrency);
        balanceDetailRepository.updateAll(Collections.singletonList(detail));
    }
}
