/*
 * A background task that asks the bank for pending balance reconciliation records over a list of
 * sync periods and stores them. doBiz converts the first period's ISO currency to the bank's
 * currency once and builds one request per period. A cache key on account, currency and start and
 * end month marks a period as in progress; a period whose key is already present is skipped.
 * handle calls the bank-specific IBalanceStatement implementation under FEP access and keeps only
 * records in the bank currency. It rewrites each kept record to the ISO currency with handle
 * status "0" and the context IDs, then passes them with the month range to insertOrUpdate.
 */
package kd.ebg.aqap.business.balancereconciliation.task;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationSyncPeriod;
import kd.ebg.aqap.business.balancereconciliation.utils.StatementUtil;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.BalanceReconciliationService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.slf4j.MDC;

/**
 * @Description 查询余额对账待办记录异步线程处理
 */
public class BalanceStatementTask extends AbstractTask {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceStatementTask.class);
    /**
     * The service is fetched from the Spring context when the task object is built.
     */
    private BalanceReconciliationService balanceReconciliationService = SpringContextUtil.getBean(BalanceReconciliationService.class);
    private List<ReconciliationSyncPeriod> details;
    private EBContext context;
    /**
     * This one static value serves as the header's business type, its sub-business type and the
     * MDC subBizName.
     */
    private static String bizType = "balanceStatement";

    public BalanceStatementTask(List<ReconciliationSyncPeriod> details, EBContext context) {
        this.details = details;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        EBContext.setContext(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");
        MDC.put("bankVersionID", context.getBankVersionID());
        logger.info("异步线程池处理查询余额对账待办记录开始，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        if (CollectionUtil.isNotEmpty(details)) {
            // Only the first period's currency is used, and it is converted once, so every period
            // in the list is queried in that currency.
            String isoCurrency = details.get(0).getCurrency();
            String bankCurrency = CurrencyUtils.convert2Bank(isoCurrency, context.getBankVersionID(), context.getCustomID());
            for (ReconciliationSyncPeriod detail : details) {
                BankBalanceStatementRequest request = buildBankBalanceStatementRequest(detail, bankCurrency);
                String key = StatementUtil.getCacheKey(request.getAccNo(), isoCurrency, request.getStartMonth(), request.getEndMonth());
                // A present key means another run marked this account, currency and month range.
                // Its stored value is the time that run started, which the log shows. The get and
                // the later put are separate calls.
                if (CosmicCache.get(key) != null) {
                    logger.info("检查到账号{}币种{}在{}-{}正在处理中（上次处理时间为：{}），为避免重复执行，跳过本次查询",
                            request.getAccNo(), isoCurrency, request.getStartMonth(), request.getEndMonth(), CosmicCache.get(key));
                    continue;
                }
                // The timestamp, with millisecond precision, is stored only as the marker's value
                // for the skip log above.
                String timeStr = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
                // The ten-minute expiry lets a marker lapse even if it is never deleted. In normal
                // flow, the finally block below removes it as soon as handle ends.
                CosmicCache.putIfAbsentWithExpire(key, timeStr, 10, TimeUnit.MINUTES);
                try {
                    handle(request, isoCurrency, bankCurrency);
                } catch (Exception ex) {
                    logger.info(ex.getMessage());
                } finally {
                    CosmicCache.delete(key);
                }
            }
        }
        logger.info("异步线程池处理查询余额对账待办记录结束，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        return null;
    }

    /**
     * Package-private. Months are formatted as yyyyMM from the period's start and end dates. The
     * request and header both carry the bank currency, not the ISO one.
     */
    BankBalanceStatementRequest buildBankBalanceStatementRequest(ReconciliationSyncPeriod syncPeriod, String bankCurrency) {
        BankBalanceStatementRequest request = new BankBalanceStatementRequest();
        request.setAccNo(syncPeriod.getAccNo());
        request.setCurrency(bankCurrency);
        request.setStartMonth(LocalDateUtil.formatDate(syncPeriod.getStartDate(), "yyyyMM"));
        request.setEndMonth(LocalDateUtil.formatDate(syncPeriod.getEndDate(), "yyyyMM"));

        BankHeader header = new BankHeader();
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        header.setBankCurrency(bankCurrency);
        header.setCustomerID(context.getCustomID());
        request.setHeader(header);
        return request;
    }

    private void handle(BankBalanceStatementRequest request, String isoCurrency, String bankCurrency) {
        logger.info("开始查询账号{}在币别{}月份{}-{}的待经办余额对账记录", request.getAccNo(), isoCurrency, request.getStartMonth(), request.getEndMonth());
        // The context is set and its parameters reinitialized for each period before the bank
        // implementation is looked up for this request.
        EBContext.setContext(context);
        EBContext.initParameter();
        MDC.put("subBizName", bizType);
        IBalanceStatement bankStatementDetail = BankBundleManager.getInstance().getImpl(context.getBankVersionID(),
                IBalanceStatement.class, request);
        // The access stays null if FEPAccessUtil.access throws, and release in the finally block
        // then receives that null.
        FEPAccess access = null;
        EBBankBalanceStatementResponse response;
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            response = bankStatementDetail.handle(request);
        } catch (Exception ex) {
            logger.info("查询账号{}在币种{}月份{}-{}的待经办余额对账记录异常，异常信息：{}", request.getAccNo(), isoCurrency, request.getStartMonth(), request.getEndMonth(), ex.getMessage());
            // The query error is wrapped with account, ISO currency and month range, and rethrown
            // to doBiz. Nothing is stored for that period.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询账号%1$s在币种%2$s月份%3$s-%4$s的待经办余额对账记录异常。",
                            "BalanceStatementTask_0",
                            "ebg-aqap-business", new Object[0]), request.getAccNo(), isoCurrency, request.getStartMonth(), request.getEndMonth()), ex);

        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        List<BalanceReconciliationDetail> details = response.getDetails();
        logger.info("币别过滤前同步到 : {} 条余额对账记录 ", details.size());
        // Records whose currency differs from the bank currency are dropped. For example, if the
        // bank returns five records and two are in another currency, three remain.
        details = details.stream().filter(d -> bankCurrency.equals(d.getCurrency())).collect(Collectors.toList());
        logger.info("币别过滤后同步到 : {} 条余额对账记录 ", details.size());
        // The emptiness check only guards the rewrite loop. insertOrUpdate below is still called
        // when no record survived the filter.
        if (CollectionUtil.isNotEmpty(details)) {
            for (BalanceReconciliationDetail detail : details) {
                // Stored records carry the ISO currency, not the bank code they were filtered on,
                // plus the bank version, login and customer IDs from the context.
                detail.setCurrency(isoCurrency);
                detail.setHandleStatus("0");
                detail.setBankVersionID(context.getBankVersionID());
                detail.setBankLoginID(context.getBankLoginID());
                detail.setCustomID(context.getCustomID());
            }
        }
        // The start and end months go along with the records, so the service receives the full
        // range that was queried.
        balanceReconciliationService.insertOrUpdate(request.getStartMonth(), request.getEndMonth(), details);
    }

}
