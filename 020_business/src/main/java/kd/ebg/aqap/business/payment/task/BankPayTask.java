/*
 * Submits one batch of payment records through a bank plugin and records the outcome. The task
 * runs submitPay, which checks the payment window and instance ownership, drops records rejected
 * by payment control, moves the rest from packaged to submitting with a versioned update, and
 * filters out records already sent before. It then calls the IPay implementation named by the
 * first record. Exceptions from the send, or a throwable stored on the context after sending, are
 * turned into record states (packaged, fail or unknown). States are then finalised, saved, and for
 * link pay passed to the next step, while the front-end access and the batch cache entry are
 * released in finally blocks.
 */
package kd.ebg.aqap.business.payment.task;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.intercept.PayControlManager;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.LinkPayStepHelper;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfoRecord;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBLoginAccessException;
import kd.ebg.egf.common.exception.EBPayFailException;
import kd.ebg.egf.common.exception.EBRePayException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class BankPayTask extends AbstractTask {

    /**
     * Instance logger; infoIndex marks the start of a batch so the batch sequence ID can be found
     * in the logs.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankPayTask.class);

    /**
     * Request and context come from the constructor and are only used by doBiz.
     */
    private BankPayRequest request;
    private EBContext context;

    public BankPayTask(BankPayRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    /**
     * Runs the submit with the constructor's request and context, so the task result is null
     * whenever submitPay stops early or swallows an error.
     */
    public Object doBiz() {
        EBBankPayResponse response = submitPay(request, context);
        return response;
    }

    /**
     * Returns a response only on the full path; every early stop returns null, and any throwable
     * past this point is logged by the outer catch, which also leads to null. The request's
     * payment list is replaced several times, so each later step sees only the records that
     * survived the earlier ones.
     */
    public EBBankPayResponse submitPay(BankPayRequest request, EBContext context) {
        //判断当前是否处于不可支付期间
        AccessUtils.checkPaymentAllowed(context);
        // The batch sequence ID tags the context and is also the key released from CachePayStorage
        // in the outer finally.
        String bizSeqID = request.getBankBatchSeqID();
        context.setBizSeqID(bizSeqID);
        // Falls back to "pay" only when the caller left the business name empty.
        if (StringUtils.isEmpty(context.getBizName())) {
            context.setBizName("pay");
        }
        // Binds the context to the thread so EBContext.getContext() after the send reads this same
        // context.
        EBContext.setContext(context);
        try {
            // Clearing before init stops MDC values from an earlier batch on this thread from
            // leaking into these log lines.
            MDCUtil.clearBussinessMDC();
            MDCUtil.initMDC(context);
            MDC.put("bussiness_type", "bussiness_process");
            logger.infoIndex("开始进行付款业务处理,{}", bizSeqID);
            logger.info("开始付款,总记录数：{}条", request.getPaymentInfos().size());
            List<PaymentInfo> paymentInfos = request.getPaymentInfos();
            // The size is already read on the line above, so a null list throws there and ends in
            // the outer catch, which returns null.
            if (paymentInfos.isEmpty()) {
                return null;
            }
            PaymentInfoService paymentInfoService = PaymentInfoService.getInstance();
            /*
             校验本批次待处理付款记录是否属于当前实例，
             若不属于，说明多实例策略下当前流程正在由其他实例执行，所以本次中断执行
            */
            if (!paymentInfoService.isBatchOwnMe(request.getBankBatchSeqID())) {
                logger.warn("待处理付款记录不属于当前实例节点，中断本次执行");
                return null;
            }
            //验签
            Map<PaymentInfo, String> interceptedPayments = PayControlManager.interceptPaymentsAndReasons(request.getPaymentInfos());
            if (interceptedPayments.size() > 0) {
                logger.warn("付款校验出现异常记录数：{}条", new Object[]{interceptedPayments.size()});
                try {
                    // A failure to save the rejected records is logged and ignored, so the
                    // remaining records still go on to be paid.
                    paymentInfoService.save(Arrays.asList(interceptedPayments.keySet().toArray(new PaymentInfo[interceptedPayments.size()])));
                } catch (Throwable e) {
                    logger.error("保存异常付款记录出现错误，不中断当前付款流程", e);
                }
                // Filtering uses the map's key lookup, so it depends on PaymentInfo equality. For
                // example, 3 records with 3 rejected leaves an empty list and the method returns
                // null below.
                paymentInfos = paymentInfos.stream().filter(paymentInfo -> !interceptedPayments.containsKey(paymentInfo))
                        .collect(Collectors.toList());
            }
            logger.info("通过付款签名校验的记录数：{}条", paymentInfos.size());
            if (paymentInfos.size() == 0) {
                logger.info("当前没有需要提交的付款记录，终止付款流程");
                return null;
            }
            String bankVersionID = context.getBankVersionID();
            //用哪个实现类实现 上面的请求bean
            String implClassName = paymentInfos.get(0).getImplClassName();
            IPay pay = (IPay) BankBundleManager.getInstance()
                    .getImplByClassName(bankVersionID, IPay.class, implClassName);
            logger.info("银行插件的实现类为：{}", pay.getClass());
            // Stays null if acquiring access throws, and in that case the finally still passes it
            // to release.
            FEPAccess access = null;
            List<PaymentInfo> result;
            try {
                EBContext.initParameter();
                MDC.put("bussiness_type", "bussiness_bank");
                access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
                //判断当前是否处于不可支付期间 直接返回
                if (!AccessUtils.isPaymentAllowed(context)) {
                    return null;
                }
                //更改状态为 提交中
                paymentInfos = paymentInfoService.compareAndStateState
                        (paymentInfos, PaymentState.PACKAGED, PaymentState.SUBMITTING);
                if (Objects.isNull(paymentInfos) || paymentInfos.isEmpty()) {
                    return null; //当前所有的付款记录没有处于已打包状态的
                }
                //利用乐观锁更新，控制在分布式集群环境下的并发：
                paymentInfos = paymentInfoService.updateWithVersion(paymentInfos);
                if (Objects.isNull(paymentInfos) || paymentInfos.isEmpty()) {
                    logger.error("付款状态更新失败，触发数据库乐观锁机制，中断本次执行，bankBatchSeqId:{}",
                            new Object[]{request.getBankBatchSeqID()});
                    return null;
                }
                request.setPaymentInfos(paymentInfos);
                //利用当前程序本身的校验防止重复支付
                List<PaymentInfo> checkedPaymentInfos = checkPaymentInfo(request.getPaymentInfos(), paymentInfoService);
                if (Objects.isNull(checkedPaymentInfos) || checkedPaymentInfos.isEmpty()) {
                    logger.error("拦截掉重复提交后，已没有需要支付的付款记录，中断本次执行");
                    return null;
                }
                request.setPaymentInfos(checkedPaymentInfos);
                //发送付款
                EBBankPayResponse response = pay.pay(request);
                if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                    Throwable t = EBContext.getContext().getThrowableAfterSend();
                    logger.error("付款过程中出现异常", t);
                    // Both proxy connection error codes set UNKNOWN with an empty message. Any
                    // other error sets UNKNOWN with the localized message asking the user to sync
                    // the result, because whether the payment went through is not known.
                    if (t instanceof EBServiceException) {
                        if (((EBServiceException) t).getErrorCode().equalsIgnoreCase("ProxyCreateConnectionException")) {
                            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, "", "", t.getMessage());
                        } else if (((EBServiceException) t).getErrorCode().equalsIgnoreCase("ProxyConnectionException")) {
                            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, "", "", t.getMessage());
                        } else {
                            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("付款请求发送时异常,支付结果未知,请同步付款结果",
                                    "BankPayTask_4", "ebg-aqap-business", new Object[0]), "", t.getMessage());
                        }
                    } else {
                        EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("付款请求发送时异常,支付结果未知,请同步付款结果",
                                "BankPayTask_4", "ebg-aqap-business", new Object[0]), "", t.getMessage());
                    }
                    result = request.getPaymentInfos();
                } else {
                    // A null response or null detail list makes checkState throw
                    // IllegalStateException. The catch below handles it like any other error and
                    // marks the records UNKNOWN.
                    Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空。", "BankPayTask_5", "ebg-aqap-business", new Object[0]));
                    Preconditions.checkState(Objects.nonNull(response.getPaymentInfos()),
                            ResManager.loadKDString("返回的付款明细不能为空。", "BankPayTask_6", "ebg-aqap-business", new Object[0]));
                    result = response.getPaymentInfos();
                }
            } catch (Throwable e) {
                MDC.put("bussiness_type", "bussiness_process");
                logger.error("付款过程中出现异常", e);
                //---------判断是否是session过期或者登录失败等异常-----
                if (e instanceof EBLoginAccessException) {
                    //Session异常，更新为已打包
                    EBGBusinessUtils.setPaymentState(request.getPaymentInfos(),
                            PaymentState.PACKAGED,
                            "", "","");
                    for (PaymentInfo info : request.getPaymentInfos()) {
                        info.setBackErrorMsg(e.getMessage());
                        info.setUpdateOperation(UpdateOpState.PAY_FAIL.getId());
                    }
                    logger.error("付款状态退回\"已打包\"状态");
                } else if (e instanceof EBRePayException) {
                    String errorMsg = ResManager.loadKDString("付款过程中出现异常。", "BankPayTask_7", "ebg-aqap-business", new Object[0]);
                    if (!StringUtils.isEmpty(e.getMessage())) {
                        errorMsg += "," + e.getMessage();
                    }
                    logger.error(errorMsg);
                    for (PaymentInfo info : request.getPaymentInfos()) {
                        info.setBackErrorMsg(e.getMessage());
                    }
                }  else if (e instanceof EBPayFailException) {
                    // For a message "x" this builds the localized prefix followed by ",x"; an
                    // empty message keeps only the prefix.
                    String errorMsg = ResManager.loadKDString("付款过程中出现异常。", "BankPayTask_7", "ebg-aqap-business", new Object[0]);
                    if (!StringUtils.isEmpty(e.getMessage())) {
                        errorMsg += "," + e.getMessage();
                    }
                    // The detail message is read from the cause when one is wrapped, otherwise
                    // from the exception itself.
                    EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.FAIL,
                            errorMsg, "", e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
                    for (PaymentInfo info : request.getPaymentInfos()) {
                        info.setBackErrorMsg(e.getMessage());
                        info.setUpdateOperation(UpdateOpState.PAY_FAIL.getId());
                    }
                } else {
                    //其他异常，更新为状态未知
                    String errorMsg = e.getMessage();
                    EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN,
                            errorMsg, "", e.getMessage());
                }
                // Every catch branch continues with the request's own records, carrying the states
                // just set.
                result = request.getPaymentInfos();
            } finally {
                //释放前置机访问
                FEPAccessUtil.release(access);
                MDC.put("bussiness_type", "bussiness_process");
            }
            // SUCCESS records get today's finish date, and records still SUBMITTING become
            // SUBMITED. Every record without the PAY_FAIL operation gets the submit success time,
            // so records from the login and pay-fail branches get none.
            result.forEach(r -> {
                if (r.getStatus() == PaymentState.SUCCESS.getId()) {
                    r.setPayFinishDate(LocalDate.now());
                } else if (r.getStatus() == PaymentState.SUBMITTING.getId()) {
                    EBGBusinessUtils.setPaymentState(r, PaymentState.SUBMITED, "", "", "");
                }
                //赋值发送成功时间
                if (!UpdateOpState.PAY_FAIL.getId().equalsIgnoreCase(r.getUpdateOperation())) {
                    r.setSubmitSuccessTime(LocalDateTime.now());
                }
            });
            //付款完成后保存付款记录
            paymentInfoService.save(result);
            if ("linkPay".equalsIgnoreCase(context.getSubBizName())) {
                // The next link-pay step receives a copy of the result list, not the list itself.
                List<PaymentInfo> linkPaymentInfos = new ArrayList<>(result);
                LinkPayStepHelper.doNextStep(linkPaymentInfos);
            }
            EBBankPayResponse response = new EBBankPayResponse();
            response.setHeader(request.getHeader());
            // The response carries the request's list. This is the same list as the result on the
            // error paths, but on the normal path the result is the plugin's list.
            response.setPaymentInfos(request.getPaymentInfos());
            response.setBankBatchSeqID(request.getBankBatchSeqID());
            return response;
        } catch (Throwable e) {
            logger.error("付款流程出现异常，终止付款流程", e);
        } finally {
            // Releases the batch cache entry on every path after the outer try is entered,
            // including early null returns.
            CachePayStorage.release(bizSeqID);
        }
        return null;
    }



    /**
     * 将本次需要发送的付款记录做重复发送校验
     * 已存在发送记录的付款记录视为重复提交，累加其发送记录的更新次数；
     * 其余付款记录作为本次能够发送的付款请求，并新增发送记录。
     */
    private Map<String, List<PaymentInfo>> checkRepeatSubmitPaymentInfo(List<PaymentInfo> paymentInfoList, PaymentInfoService paymentInfoService) {
        logger.info("准备付款防重提交检查");
        List<PaymentInfo> distinctPaymentInfos = new ArrayList(1);
        List<PaymentInfo> repeatSubmitPaymentInfos = new ArrayList(1);
        List<PaymentInfoRecord> insertRecords = new ArrayList(1);
        List<PaymentInfoRecord> updateRecords = new ArrayList(1);
        Map<String, List<PaymentInfo>> maps = new ConcurrentHashMap<>(2);
        //排查重复提交交易时分批次执行查询，每批200条
        HashSet<List<PaymentInfo>> groupPaymentInfoSet = getINQueryGroup(paymentInfoList, 200);
        for (List<PaymentInfo> paymentInfos : groupPaymentInfoSet) {
            // The map is keyed by payment ID, and any record found in it counts as a repeat.
            Map<String, PaymentInfoRecord> paymentInfoRecordMap = paymentInfoService.getExistPaymentRecord(paymentInfos);
            for (PaymentInfo paymentInfo : paymentInfos) {
                if (paymentInfoRecordMap.containsKey(paymentInfo.getId())) {
                    repeatSubmitPaymentInfos.add(paymentInfo);
                    PaymentInfoRecord paymentInfoRecord = paymentInfoRecordMap.get(paymentInfo.getId());
                    // A repeat bumps the stored count and update time, while a new record starts a
                    // send record with count 0.
                    paymentInfoRecord.setUpdateCount(paymentInfoRecord.getUpdateCount() + 1);
                    paymentInfoRecord.setUpdateTime(LocalDateTime.now());
                    updateRecords.add(paymentInfoRecord);
                } else {
                    distinctPaymentInfos.add(paymentInfo);
                    PaymentInfoRecord insertRecord = new PaymentInfoRecord();
                    insertRecord.setUpdateCount(0);
                    insertRecord.setId(paymentInfo.getId());
                    insertRecord.setCreateTime(LocalDateTime.now());
                    insertRecords.add(insertRecord);
                }
            }
        }
        // Both lists are always present in the map, even when empty, so callers can read either
        // key without a null check.
        maps.put("distinctPaymentInfo", distinctPaymentInfos);
        maps.put("repeatSubmitPaymentInfo", repeatSubmitPaymentInfos);
        // Writes happen only after every group has been checked; updated records are saved with
        // the flag true and new ones with false.
        paymentInfoService.saveSubmitBankRecord(updateRecords, true);
        paymentInfoService.saveSubmitBankRecord(insertRecords, false);
        logger.info("付款防重提交检查完成");
        return maps;
    }

    /**
     * 将集合分组，进行排查批量业务
     *
     * @param paymentInfos 支付集合
     * @param groupSize 每组的最大记录数
     * @return 分组后的支付集合
     */
    private HashSet<List<PaymentInfo>> getINQueryGroup(List<PaymentInfo> paymentInfos, int groupSize) {
        HashSet<List<PaymentInfo>> groupPaymentInfoSet = new HashSet(16);
        int totalSize = paymentInfos.size();
        int groupNum;
        // Ceiling division; for 0 records groupNum is 0, so the set is empty and the check above
        // finds no records.
        if (totalSize % groupSize == 0) {
            groupNum = (totalSize / groupSize);
        } else {
            groupNum = (totalSize / groupSize) + 1;
        }
        for (int i = 0; i < groupNum; i++) {
            int start = i * groupSize;
            // The last group is cut at totalSize, so it can hold fewer than groupSize records.
            int end = (i + 1) * groupSize;
            if (end > totalSize) {
                end = totalSize;
            }
            List<PaymentInfo> newGroupPaymentInfos = new ArrayList(16);
            for (int j = start; j < end; j++) {
                newGroupPaymentInfos.add(paymentInfos.get(j));
            }
            groupPaymentInfoSet.add(newGroupPaymentInfos);
        }
        return groupPaymentInfoSet;
    }

    /**
     * Returns only the records without an earlier send record; this is the list that is actually
     * sent to the bank.
     */
    private List<PaymentInfo> checkPaymentInfo(List<PaymentInfo> paymentInfoList, PaymentInfoService paymentInfoService) {
        Map<String, List<PaymentInfo>> paymentMap = checkRepeatSubmitPaymentInfo(paymentInfoList, paymentInfoService);
        List<PaymentInfo> distinctPaymentInfo = paymentMap.get("distinctPaymentInfo");
        return distinctPaymentInfo;
    }

}
