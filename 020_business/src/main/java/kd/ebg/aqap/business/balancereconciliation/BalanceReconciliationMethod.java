/*
 * Handles a balance-reconciliation feedback request for one currency, one month and at most 1000
 * account numbers, and turns each account into either a queued entry or an error entry in the
 * response. Currency codes are mapped to ISO on the way in and back to business codes on the way
 * out. The main method validates the input and loads the stored detail records. It rejects
 * accounts already fed back or claimed in the shared cache within the last ten minutes, marks the
 * rest as packaged, saves them in a new transaction and hands them on, grouped by bank login ID,
 * for asynchronous processing. A cache key built from account, currency and month acts as a
 * short-lived lock and is deleted again if saving fails.
 */
package kd.ebg.aqap.business.balancereconciliation;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationCommonUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationUtil;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliation;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationResponseBody;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Description: 余额对账服务
 */
public class BalanceReconciliationMethod implements
        EBServiceMethod<BalanceReconciliationRequest, BalanceReconciliationResponse> {
    private EBGLogger logger = EBGLogger.getInstance()
            .getLogger(BalanceReconciliationMethod.class);

    /**
     * Fetched from the Spring context when the instance is built, and used both to load details
     * and to save them.
     */
    private BalanceReconciliationDetailRepository balanceDetailRepository = (BalanceReconciliationDetailRepository) SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);


    @Override
    public BalanceReconciliationRequest mappingCurrency(
            BalanceReconciliationRequest request) {
        // 币种映射 -> ISO
        String currency = request.getBody().getCurrency();
        // Overwrites the request body's currency in place with its ISO mapping and returns the
        // same request object.
        currency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(
                currency);
        request.getBody().setCurrency(currency);
        return request;
    }

    @Override
    public BalanceReconciliationResponse mappingCurrency(
            BalanceReconciliationResponse response) {
        // 币种映射 ISO -> 业务币种
        if (response.getBody() != null) {
            List<BalanceReconciliation> list = response.getBody().getBalanceReconciliations();
            // One map is handed to every lookup made for this response.
            Map<String, String> currencyMap = new HashMap<>(16);
            if (CollectionUtil.isNotEmpty(list)) {
                list.stream().forEach(
                        item -> {
                            String currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(
                                    item.getCurrency(), currencyMap);
                            item.setCurrency(currency);
                        }
                );
            }
        }
        return response;
    }

    @Override
    public BalanceReconciliationResponse executeClientRequest(BalanceReconciliationRequest request, EBContext context) {

        //校验访问权限
        AccessUtils.checkQueryAllowed(context);
        //校验月份
        String monthStr = request.getBody().getMonth();
        // The parsed date is used for the repository query, while the raw monthStr is used in
        // messages and cache keys.
        LocalDate month = ReconciliationCommonUtil.checkMonth(monthStr);

        // 响应列表
        List<BalanceReconciliation> balanceReconciliations = new ArrayList<>(16);
        //余额对账标识 默认通过
        String checkStatus = request.getBody().getCheckStatus();
        if (StringUtils.isEmpty(checkStatus)) {
            // An empty check status defaults to "Y". It is written onto each accepted detail and
            // echoed in its response entry.
            checkStatus = "Y";
        }

        //校验币种
        String currency = request.getBody().getCurrency();
        if (StringUtils.isEmpty(currency)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("币种不允许为空。", "BalanceReconciliationMethod_0", "ebg-aqap-business", new Object[0]));
        }
        //校验账号
        List<String> accNos = request.getBody().getAccNos();
        if (CollectionUtils.isEmpty(accNos)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号列表不允许为空。", "BalanceReconciliationMethod_1", "ebg-aqap-business", new Object[0]));
        }
        // Exactly 1000 accounts pass; 1001 are rejected before any lookup.
        if (accNos.size() > 1000) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号笔数不能超过1000。", "BalanceReconciliationMethod_2", "ebg-aqap-business", new Object[0]));
        }

        // 校验银行账号
        ReconciliationCommonUtil.checkBankAcnts(accNos, balanceReconciliations, currency, monthStr);
        //检查是否有可反馈数据
        List<BalanceReconciliationDetail> details = balanceDetailRepository.findByCurrencyAndMonthAndAccNos(currency, month, accNos);
        // If no stored detail matches any account, the whole request fails instead of returning
        // per-account errors.
        if (CollectionUtils.isEmpty(details)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("账号列表在%s无可反馈的余额对账单记录。", "BalanceReconciliationMethod_3", "ebg-aqap-business", new Object[0]), monthStr));
        }
        // Collects only the details accepted in this call; they are saved and dispatched after the
        // loop.
        List<BalanceReconciliationDetail> handleDetails = new ArrayList<>(1);
        for (BalanceReconciliationDetail detail : details) {
            String error = "";
            String accNo = detail.getAccNo();
            // PACKAGED and SUBMITED both mean a feedback is already underway, so the error quotes
            // the current status name.
            if (BalanceReconciliationState.PACKAGED.getId() == detail.getStatusId()
                    || BalanceReconciliationState.SUBMITED.getId() == detail.getStatusId()) {
                String statusName = BalanceReconciliationState.getEnumById(detail.getStatusId()).getCnName();
                error = String.format(ResManager.loadKDString("账号%1$s在%2$s已反馈，当前状态为%3$s，请勿重复反馈。", "BalanceReconciliationMethod_4", "ebg-aqap-business", new Object[0]), accNo, monthStr, statusName);
                logger.info("检查到账号{}在{}已反馈，当前状态为{}，返回error", accNo, monthStr, statusName);
            } else if (BalanceReconciliationState.SUCCESS.getId() == detail.getStatusId()) {
                error = String.format(ResManager.loadKDString("账号%1$s在%2$s已反馈完成，请勿重复反馈。", "BalanceReconciliationMethod_5", "ebg-aqap-business", new Object[0]), accNo, monthStr);
                logger.info("检查到账号{}在{}已反馈反馈完成，返回error", accNo, monthStr);
            } else if (BalanceReconciliationState.OTHER.getId() == detail.getStatusId()) {
                error = String.format(ResManager.loadKDString("账号%1$s在%2$s已通过其他途径反馈，请勿重复反馈。", "BalanceReconciliationMethod_6", "ebg-aqap-business", new Object[0]), accNo, monthStr);
                logger.info("检查到账号{}在{}已通过其他途径反馈，返回error", accNo, monthStr);
            } else {
                //判断是否处理中，10分钟内不允许重复执行
                String key = ReconciliationUtil.getCacheKey(accNo, currency, monthStr);
                // A non-empty cache value means another call claimed this account, currency and
                // month less than ten minutes ago, so the account gets an error entry instead of
                // being processed again.
                if (StringUtils.isNotEmpty(CosmicCache.get(key))) {
                    error = String.format(ResManager.loadKDString("账号%1$s在%2$s正在处理中，请勿频繁操作。", "BalanceReconciliationMethod_7", "ebg-aqap-business", new Object[0]), accNo, monthStr);
                    logger.info("检查到账号{}在{}正在处理中（上次处理时间为：{}），为避免重复执行，跳过本次操作，返回error", accNo, monthStr, CosmicCache.get(key));
                } else {
                    // The stored value is the claim time, which the log line above prints when a
                    // later call is refused. The entry expires by itself after ten minutes.
                    String timeStr = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
                    CosmicCache.putIfAbsentWithExpire(key, timeStr, 10, TimeUnit.MINUTES);
                    //待处理列表
                    detail.setHandleStatus("1");
                    detail.setCheckStatus(checkStatus);
                    handleDetails.add(detail);
                    //账号从需校验列表中移除（剩下在账表中不存在的）
                    accNos.remove(accNo);
                    //拼接response对象
                    BalanceReconciliation balanceReconciliation = this.buildBalanceReconciliationPackaged(accNo, currency, monthStr, detail.getBalance(), checkStatus);
                    balanceReconciliations.add(balanceReconciliation);

                    // An empty status marks a first feedback, so the handle count starts at 1.
                    // Otherwise this is a retry: the count is incremented, and the query count and
                    // bank message are cleared for the new round.
                    if (StringUtils.isEmpty(detail.getStatus())) {
                        detail.setHandleNum(1);
                        logger.info("检查到账号{}在{}暂未反馈过，本次新增反馈", accNo, monthStr);
                    } else {
                        detail.setHandleNum(detail.getHandleNum() + 1);
                        detail.setQueryNum(0);
                        detail.setBankStatusMsg("");
                        String statusName = BalanceReconciliationState.getEnumById(detail.getStatusId()).getCnName();
                        logger.info("检查到账号{}在{}的状态为{}，本次重新反馈", accNo, monthStr, statusName);
                    }
                    // The continue skips the error block below, because the account has already
                    // been removed from accNos and added to the response.
                    ReconciliationBusinessUtil.updateBalanceReconciliationState(detail, BalanceReconciliationState.PACKAGED);
                    continue;
                }
            }
            // Reached for already-fed-back or locked accounts. Their entry carries only the error,
            // and removing the account keeps it out of the no-record pass below.
            if (StringUtils.isNotEmpty(error)) {
                balanceReconciliations.add(ReconciliationCommonUtil.getBalanceReconciliation(accNo, currency, monthStr, error));
                //账号从需校验列表中移除
                accNos.remove(accNo);
            }
        }

        // accNos is the request's own list, and each detail handled in the loop removed its
        // account from it. What remains are accounts without a stored detail. List.remove drops
        // only the first match, so an account listed twice but stored once also gets a no-record
        // error for its second copy.
        if (CollectionUtils.isNotEmpty(accNos)) {
            for (String accNo : accNos) {
                String error = String.format(ResManager.loadKDString("账号%1$s在%2$s无可反馈的余额对账单记录。", "BalanceReconciliationMethod_8", "ebg-aqap-business", new Object[0]), accNo, monthStr);
                balanceReconciliations.add(ReconciliationCommonUtil.getBalanceReconciliation(accNo, currency, monthStr, error));
                logger.info("检测到账号{}在{}无可反馈的余额对账单记录，返回error", accNo, monthStr);
            }
        }

        //保存待处理明细
        this.saveBalanceReconciliationDetails(handleDetails);

        //按银行登录ID分组后异步处理
        Map<String, List<BalanceReconciliationDetail>> groupMap = ReconciliationCommonUtil.groupByBankLoginId(handleDetails);
        ReconciliationUtil reconciliationUtil = new ReconciliationUtil();
        // Reached only if saving did not throw. With no accepted details, the save is skipped and
        // an empty grouping is passed on.
        reconciliationUtil.async(groupMap);

        //返回
        BalanceReconciliationResponseBody body = new BalanceReconciliationResponseBody();
        body.setBalanceReconciliations(balanceReconciliations);
        // The response holds one entry per account examined: queued, rejected or without a record.
        return new BalanceReconciliationResponse(body);
    }


    private void saveBalanceReconciliationDetails(List<BalanceReconciliationDetail> details) {
        if (CollectionUtils.isNotEmpty(details)) {
            // Runs in a new transaction, separate from any transaction the caller may have open.
            TXHandle h = TX.requiresNew();
            boolean failed = false;
            try {
                balanceDetailRepository.updateAll(details);
            } catch (Exception ex) {
                failed = true;
                // Marks the transaction for rollback and then deletes the cache locks, so these
                // accounts can be retried at once instead of after the ten-minute expiry.
                h.markRollback();
                this.removeLockKey(details);
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("反馈记录写入数据库出现异常。", "BalanceReconciliationMethod_9", "ebg-aqap-business", new Object[0]), ex);
            } finally {
                // A failure while closing the handle is swallowed only after a failed update, so it
                // cannot replace the exception thrown from the catch block; otherwise the update was
                // not committed and the failure is thrown.
                try {
                    h.close();
                } catch (Throwable e) {
                    if (!failed) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("反馈记录写入数据库出现异常。", "BalanceReconciliationMethod_9", "ebg-aqap-business", new Object[0]), e);
                    }
                }
            }

        }
    }

    /**
     * 删除缓存锁
     *
     * @param details
     */
    private void removeLockKey(List<BalanceReconciliationDetail> details) {
        if (CollectionUtils.isNotEmpty(details)) {
            // Each key is rebuilt from the detail's account and currency plus the month of the
            // first detail's sync date formatted as yyyyMM. That month is used for every entry,
            // because all details here come from one month's query.
            String monthStr = LocalDateUtil.formatDate(details.get(0).getSyncDate(), "yyyyMM");
            for (BalanceReconciliationDetail detail : details) {
                CosmicCache.delete(ReconciliationUtil.getCacheKey(detail.getAccNo(), detail.getCurrency(), monthStr));
            }
        }
    }



    /**
     * Builds the entry for an accepted account: no error message, the stored balance, empty bank
     * fields, handle status 1 and the PACKAGED English and Chinese names.
     */
    private BalanceReconciliation buildBalanceReconciliationPackaged(String accNo, String currency, String monthStr, String balance, String checkStatus) {
        BalanceReconciliation balanceReconciliation = ReconciliationCommonUtil.getBalanceReconciliation(accNo, currency, monthStr, "");
        balanceReconciliation.setBalance(balance);
        balanceReconciliation.setBankStatus("");
        balanceReconciliation.setBankStatusMsg("");
        balanceReconciliation.setCheckStatus(checkStatus);
        balanceReconciliation.setHandleStatus(Integer.parseInt("1"));
        balanceReconciliation.setStatus(BalanceReconciliationState.PACKAGED.getEnName());
        balanceReconciliation.setStatusName(BalanceReconciliationState.PACKAGED.getCnName());
        return balanceReconciliation;
    }

    /**
     * Returns true unconditionally.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        // A fixed business name string for this service.
        return "balanceReconciliation";
    }

}
