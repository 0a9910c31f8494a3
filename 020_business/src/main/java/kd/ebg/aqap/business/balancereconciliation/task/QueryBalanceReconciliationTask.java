/*
 * Runs on a worker thread to query the bank for balance reconciliation results and write each
 * outcome back to storage. doBiz restores the caller's EBContext and MDC, reads the ISO currency
 * and yyyyMM month once from the first request, then passes every request to handle. handle picks
 * the bank-specific IQueryBalanceReconciliation implementation, holds front-end processor access
 * for the duration of the call, and always hands a detail to save. save restores the ISO currency,
 * bumps the query counter and updates the row.
 */
package kd.ebg.aqap.business.balancereconciliation.task;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.IQueryBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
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
 * 异步线程池处理同步反馈余额对账结果
 *
 */
public class QueryBalanceReconciliationTask extends AbstractTask {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBalanceReconciliationTask.class);

    /**
     * Resolved from the Spring context when the task is constructed, so the bean must already
     * exist at that point.
     */
    private BalanceReconciliationDetailRepository balanceDetailRepository = SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);

    private List<BankQueryBalanceReconciliationRequest> requests;

    private EBContext context;

    public QueryBalanceReconciliationTask(List<BankQueryBalanceReconciliationRequest> requests, EBContext context) {
        this.requests = requests;
        this.context = context;
    }


    @Override
    public Object doBiz() {
        // Context and MDC are thread-bound, so they are set again here on the pool thread before
        // any logging or bank call.
        EBContext.setContext(this.context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(this.context);
        MDC.put("bussiness_type", "bussiness_process");
        MDC.put("bankVersionID", context.getBankVersionID());

        logger.info("异步线程池处理同步反馈余额对账结果开始，customID={},bankLoginID={}",
                this.context.getCustomID(), this.context.getBankLoginID());

        if (CollectionUtil.isNotEmpty(requests)) {
            // Read before the loop rewrites each detail's currency, so this stays the ISO code; it
            // and the month are reused for every request and for every save.
            String isoCurrency =requests.get(0).getDetail().getCurrency();
            String month = LocalDateUtil.formatDate(requests.get(0).getDetail().getSyncDate(), "yyyyMM");
            for (BankQueryBalanceReconciliationRequest request : requests) {
                try {
                    // 同步反馈的货币需要进行转换
                    request.getDetail().setCurrency(request.getHeader().getBankCurrency());
                    this.handle(request, month, isoCurrency);
                } catch (Exception ex) {
                    // A failing request is only logged and the loop moves on; its detail has
                    // already been saved by handle's finally block.
                    logger.info(ex.getMessage());
                }
            }
        }
        logger.info("异步线程池处理同步反馈余额对账结果结束，customID={},bankLoginID={}",
                this.context.getCustomID(), this.context.getBankLoginID());
        return null;
    }

    /**
     * 调用前置机处理同步余额对账结果接口
     * @param request    接口请求参数
     * @param month      反馈月份
     * @param isoCurrency   币种
     */
    private void handle(BankQueryBalanceReconciliationRequest request, String month, String isoCurrency) {
        BalanceReconciliationDetail detail = request.getDetail();
        logger.info("开始账号{}在币种{}月份{}的同步余额对账结果", detail.getAccNo(), isoCurrency, month);
        EBContext.setContext(this.context);
        // initParameter runs after setContext so that parameters are loaded for this task's
        // context.
        EBContext.initParameter();
        MDC.put("subBizName", "queryBalanceReconciliation");
        // The implementation is chosen by bank version; if this lookup throws, nothing is saved
        // because the try block has not started yet.
        IQueryBalanceReconciliation handler = BankBundleManager.getInstance().getImpl(context.getBankVersionID(), IQueryBalanceReconciliation.class, request);
        FEPAccess access = null;
        // Defaults to the request's own detail, so a failure before a response arrives still saves
        // the original detail.
        BalanceReconciliationDetail result = detail;
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(this.context.getBankVersionID(), this.context.getBankLoginID());
            // 调用前置机，返回余额反馈对账状态
            EBBankQueryBalanceReconciliationResponse response = handler.handle(request);
            // An error recorded after the request was sent means the bank may have acted, so the
            // state is marked UNKNOWN rather than failed, with the error message kept.
            if (EBContext.getContext().getThrowableAfterSend() != null) {
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                ReconciliationBusinessUtil.setBalanceReconciliationState(result, BalanceReconciliationState.UNKNOWN,
                        "", t.getMessage());
            } else {
                result = response.getDetail();
            }
        } catch (Exception ex) {
            // The detail is still saved in finally before this exception reaches doBiz.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("账号%1$s在币种%2$s月份%3$s的同步余额对账异常。",
                    "QueryBalanceReconciliationTask_0",
                    "ebg-aqap-business", new Object[0]), detail.getAccNo(),
                    isoCurrency, month), ex);
        } finally {
            // Access is released before saving so the front-end lock is not held during the
            // database write.
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
            this.save(result, isoCurrency);
        }
    }


    /**
     * 保存反馈对账结果状态
     * @param detail          反馈对账详情
     * @param isoCurrency     保存时使用的币种
     */
    private void save(BalanceReconciliationDetail detail, String isoCurrency) {
        // Overwrites the bank currency set in doBiz, or whatever currency the response carried,
        // with the ISO code.
        detail.setCurrency(isoCurrency);
        // Counts each attempt; a detail saved with a prior count of 2 is stored with 3.
        detail.setQueryNum(detail.getQueryNum() + 1);
        balanceDetailRepository.updateAll(Collections.singletonList(detail));
    }
}
