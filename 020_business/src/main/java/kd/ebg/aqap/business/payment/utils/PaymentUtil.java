/*
 * Prepares payment entries for bank submission. It validates them, routes each one to a bank's pay
 * and query implementation, and splits them into batches whose size comes from the interface or
 * from a configured limit. It then gives each batch bank batch and detail sequence IDs, saves the
 * entries, and builds the request and header for each batch. The check methods all work the same
 * way: failures are collected by detailSeqID into an IllegalPaymentResult. If the caller's
 * InvalidPaymentResult asks for batch rollback, any failure aborts with a pre-check exception;
 * otherwise the failures are added to the result and the caller goes on. Routing stores the
 * implementation class name that packagePay later groups on, and recountTotalAmount works on the
 * batches that packagePay returns.
 */
package kd.ebg.aqap.business.payment.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.atomic.ICheck;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.exception.IllegalPaymentResult;
import kd.ebg.aqap.business.payment.exception.InvalidPaymentResult;
import kd.ebg.aqap.business.payment.priority.PayPriority;
import kd.ebg.aqap.business.payment.route.PayTypeEnum;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.Rule;
import kd.ebg.aqap.common.utils.ReUtil;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

/**
 * 说明：付款单处理工具类
 *
 */
public class PaymentUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentUtil.class);


    /*
     * 付款路由,组包等 包含必要的验证
     * */
    public static void preTreatment(List<PaymentInfo> paymentInfos) {
        // Entries that already carry an implementation class name are left as they are. An
        // exception from routing goes straight to the caller and stops the loop, so later entries
        // stay unrouted.
        logger.info("付款路由");
        for (PaymentInfo info : paymentInfos) {
            if (StringUtils.isEmpty(info.getImplClassName())) {
                preTreatmentEach(info);
            }
        }
    }

    /**
     * Same routing as the one-argument overload, but each entry's failure is caught and recorded
     * against its detailSeqID. Catching Throwable means errors thrown inside a bank bundle also
     * end up in the result instead of ending the loop.
     */
    public static void preTreatment(List<PaymentInfo> paymentInfos, InvalidPaymentResult paymentResult) {
        logger.info("银行付款接口路由");
        IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();
        String errorMsg;
        for (PaymentInfo info : paymentInfos) {
            if (StringUtils.isEmpty(info.getImplClassName())) {
                try {
                    preTreatmentEach(info);
                    // An entry can leave preTreatmentEach with no class name, because the
                    // IPretreat branch there does not set one itself. Such an entry is reported as
                    // illegal, and the message includes the packageKey text built by
                    // payRouteTrace.
                    if (StringUtils.isEmpty(info.getImplClassName())) {
                        errorMsg = String.format(
                                ResManager.loadKDString("付款分录为%1$s的付款路由结果为空，%2$s",
                                        "PaymentUtil_4", "ebg-aqap-business"),
                                info.getDetailSeqID(), info.getPackageKey());
                        logger.error(errorMsg);
                        illegalPaymentResult.addIllegalPayment(info.getDetailSeqID(),
                                ResManager.loadKDString("付款路由结果为空，请查看银企云付款业务日志。",
                                        "PaymentUtil_5", "ebg-aqap-business"));
                    }
                } catch (Throwable e) {
                    illegalPaymentResult.addIllegalPayment(info.getDetailSeqID(), e.getMessage());
                }

            }
        }
        // With rollback on, one bad entry fails the whole request. Otherwise the failures only go
        // into the result. The failed entries are not removed from paymentInfos; the result just
        // records which detailSeqIDs failed.
        if (illegalPaymentResult.isHasIllegal() && paymentResult.isBatchRollBack()) {
            throw EBExceiptionUtil.preCheckException(illegalPaymentResult.toString());
        }
        paymentResult.addIllegalPaymentResult(illegalPaymentResult);
    }

    /**
     * Runs the bank's optional ICheck rules on every entry and gathers each entry's failure in the
     * same way as the routing overload above.
     */
    public static void execCheck(List<PaymentInfo> paymentInfos, InvalidPaymentResult paymentResult) {
        IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();
        for (PaymentInfo info : paymentInfos) {
            try {
                execCheck(info);
            } catch (Throwable e) {
                illegalPaymentResult.addIllegalPayment(info.getDetailSeqID(), e.getMessage());
            }
        }
        if (illegalPaymentResult.isHasIllegal() && paymentResult.isBatchRollBack()) {
            throw EBExceiptionUtil.preCheckException(illegalPaymentResult.toString());
        }
        paymentResult.addIllegalPaymentResult(illegalPaymentResult);
    }


    private static void execCheck(PaymentInfo info) {
        String bankVersionID = info.getBankVersionID();
        // 获取核验实现类
        ICheck checker = BankBundleManager.getInstance().getImplOrNull(bankVersionID, ICheck.class);
        // A bank version without an ICheck implementation passes every entry unchecked.
        if (Objects.isNull(checker)) {
            return;
        }
        // 执行核验规则，汇总未通过的提示信息
        List<Rule> rules = checker.check(info);
        // The messages of all failed rules are joined with CRLF, so one exception reports every
        // failed rule for the entry. An empty rule list, or one where every rule passes, leaves
        // the string empty and the entry passes.
        StringBuilder sb = new StringBuilder();
        for (Rule rule : rules) {
            if (!rule.isPass()) {
                sb.append(rule.getMsgIfNotPass()).append("\r\n");
            }
        }
        String errorMsg = sb.toString();
        if (StringUtils.isNotEmpty(errorMsg)) {
            throw EBExceiptionUtil.preCheckException(errorMsg);
        }
    }


    /**
     * Removes any '=' from the key and looks up a display label in IPretreat's translation map. It
     * returns that label, or the bare key when there is no mapping, followed by '='. For example,
     * "sameBank" with no mapping gives "sameBank=". The key must not be null.
     */
    private static String getPaymentPropertyTranslate(String key) {
        Map<String, String> paymentPropertyTranslateMap = IPretreat.getPaymentPropertyTranslateMap();
        key = key.replaceAll("=", "");
        if (paymentPropertyTranslateMap.containsKey(key)) {
            return paymentPropertyTranslateMap.get(key) + "=";
        } else {
            return key + "=";
        }
    }


    private static void preTreatmentEach(PaymentInfo info) {
        // Sets the individual flag from the sub business type, compared case-insensitively with
        // the enum names. INCOME, PAY_FOR_LINKPAY, OVERSEAPAY, RECHARGE and WITHDRAWAL keep the
        // flag already on the entry. Any type not listed, including null, reaches the final else
        // and is rejected; a null type gives the message "…:null".
        if (BizName.Pay.INDIVIDUAL.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(true);
        } else if (BizName.Pay.COMPANY.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(false);
        } else if (BizName.Pay.PAY_FOR_CAPITAL_ALLOCATION.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(false);
        } else if (BizName.Pay.INCOME.name().equalsIgnoreCase(info.getSubBizType())) {

        } else if (BizName.Pay.SALARY.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(true);
        } else if (BizName.Pay.PAY_FOR_LINKPAY.name().equalsIgnoreCase(info.getSubBizType())) {

        } else if (BizName.Pay.PAY_FOR_AGENTPAY.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(false);
        } else if (!BizName.PAY.name().equalsIgnoreCase(info.getSubBizType())) {
            //付薪
            if (BizName.Pay.PAY_FOR_SALARY.name().equalsIgnoreCase(info.getSubBizType())) {
                info.setIndividual(true);
            } else if (BizName.OVERSEAPAY.name().equalsIgnoreCase(info.getSubBizType())) {
                //境外付款
            } else if (BizName.Pay.RECHARGE.name().equalsIgnoreCase(info.getSubBizType())) {
                //充值
            } else if (BizName.Pay.WITHDRAWAL.name().equalsIgnoreCase(info.getSubBizType())) {
                //提现
            } else {
                throw EBExceiptionUtil.preCheckException(
                        String.format(ResManager.loadKDString("不支持的子业务类型:%s。",
                                "PaymentUtil_1", "ebg-aqap-business"),
                                info.getSubBizType()));
            }
        }
        String bankVersionID = info.getBankVersionID();
        // If the bank supplies an IPretreat for this entry, its appendData fills the entry and no
        // pay or query class is set here. Otherwise the entry is bound to an IPay implementation
        // chosen with the entry as context, and pay is dereferenced on the next lines.
        IPretreat pretreat = BankBundleManager.getInstance().getImpl(bankVersionID, IPretreat.class, info);
        if (pretreat == null) {
            //付款
            IPay pay = BankBundleManager.getInstance().getImpl(bankVersionID, IPay.class, info);
            //查询
            IQueryPay queryPayImpl = null;
            // The query class named by the chosen IPay comes first, so a pay implementation and
            // its matching query stay paired. The generic per-entry lookup is used only when no
            // default class is given or it cannot be resolved.
            Class<?> queryPayImplClass = pay.defaultQueryClass();
            if (Objects.nonNull(queryPayImplClass)) {
                queryPayImpl = (IQueryPay) BankBundleManager.getInstance().getImplByClassName(info.getBankVersionID(), IQueryPay.class,
                        queryPayImplClass.getName());
            }
            if (Objects.isNull(queryPayImpl)) {
                queryPayImpl = (IQueryPay) BankBundleManager.getInstance()
                        .getImpl(bankVersionID, IQueryPay.class, info);
            }
            info.setImplClassName(pay.getClass().getName());
            // The query class name stays unset when neither lookup finds an implementation.
            if (queryPayImpl != null) {
                info.setQueryImplClassName(queryPayImpl.getClass().getName());
            }
        } else {
            pretreat.appendData(info);
        }
        // Both branches mark the entry as PACKAGED here, before packagePay gives it sequence IDs.
        info.setStatus(PaymentState.PACKAGED.getId());
        info.setStatusName(PaymentState.PACKAGED.getEnName());
        info.setStatusMsg(PaymentState.PACKAGED.getCnName());

        //组包完成后发送通知
        bigMoneyPaymentNotice(info);
    }

    /**
     * Passes every entry to one PayPriority instance and calls release once, after all match
     * calls, so any state PayPriority holds lives only for this list.
     */
    public static void payPriority(List<PaymentInfo> paymentInfos) {
        logger.info("付款路由规则");
        PayPriority payPriority = new PayPriority();

        for (PaymentInfo info : paymentInfos) {
            payPriority.match(info);

        }

        payPriority.release();
        logger.info("付款路由规则完成");

    }


    /**
     * Builds a readable routing summary for each entry and stores it in packageKey, replacing any
     * earlier value. The summary covers business type, sub type, and the individual, same-bank,
     * same-city, urgent, merge and usage fields, with labels from getPaymentPropertyTranslate. The
     * text ends with the routing-chain divider line.
     */
    public static void payRouteTrace(List<PaymentInfo> paymentInfoList) {
        for (PaymentInfo paymentInfo : paymentInfoList) {
            StringBuilder packageKey = new StringBuilder();
            packageKey.append("\r\n").append(
                    "--------" + ResManager.loadKDString("付款路由日志", "PaymentUtil_2",
                            "ebg-aqap-business") + "---------").append
                    ("\r\n").append("\r\n");
            packageKey.append(getPaymentPropertyTranslate("bizType")).append
                            (paymentInfo.getBizType())
                    .append(" | ");
            packageKey.append(getPaymentPropertyTranslate("subBizType")).append
                    (paymentInfo.getSubBizType()).append("\r\n");
            packageKey.append(getPaymentPropertyTranslate("individual"))
                    .append(paymentInfo.is2Individual()).append
                    ("\r\n");
            packageKey.append(getPaymentPropertyTranslate("sameBank")).append(paymentInfo
                    .is2SameBank()).append("\r\n");
            packageKey.append(getPaymentPropertyTranslate("sameCity")).append(paymentInfo
                    .is2SameCity()).append("\r\n");
            packageKey
                    .append(getPaymentPropertyTranslate("urgent")).append(paymentInfo
                    .is2Urgent()).append(
                    "\r\n");
            packageKey.append(getPaymentPropertyTranslate("is2Merge")).append(paymentInfo
                    .is2Merge()).append
                    ("\r\n");
            packageKey.append(getPaymentPropertyTranslate("useCn")).append
                    (paymentInfo.getUseCN()).append
                    ("\r\n");
            packageKey.append(
                    "-----------" + ResManager.loadKDString("付款路由链路", "PaymentUtil_3", "ebg-aqap-business") +
                            "----------").append("\r\n");

            paymentInfo.setPackageKey(packageKey.toString());

        }

    }

    /**
     * Every entry is treated as belonging to the first entry's bankVersionID. Entries are split
     * first by is2Merge and then, in encounter order, by implementation class name, so merge and
     * non-merge entries never share a batch, even with the same class. A null or empty list
     * returns an empty set. The returned HashSet does not keep batch order.
     */
    public static Set<List<PaymentInfo>> packagePay(List<PaymentInfo> paymentInfos) {
        logger.info("开始按银行接口进行打包");
        Set<List<PaymentInfo>> result = new HashSet<List<PaymentInfo>>();
        if (paymentInfos != null && paymentInfos.size() > 0) {

            PaymentInfo paymentInfo = paymentInfos.get(0);
            String bankVersionID = paymentInfo.getBankVersionID();

            Map<Boolean, List<PaymentInfo>> paymentGroupByMerge = paymentInfos.stream().collect(Collectors
                    .groupingBy(PaymentInfo::is2Merge, LinkedHashMap::new, Collectors.toList()));

            for (Map.Entry<Boolean, List<PaymentInfo>> groupEntry : paymentGroupByMerge.entrySet()) {
                Map<String, List<PaymentInfo>> maps = Maps.newLinkedHashMap();
                List<PaymentInfo> paymentInfoList = groupEntry.getValue();
                for (PaymentInfo info : paymentInfoList) {  //遍历付款单
                    String implClassName = info.getImplClassName();  //获取付款单上的实现类className
                    if (maps.containsKey(implClassName)) {  //如果实现类名已经存在
                        List<PaymentInfo> infos = maps.get(implClassName);  //根据实现类名获取付款单列表
                        infos.add(info);

                    } else {
                        List<PaymentInfo> infos = Lists.newArrayList(info); //生成付款单列表
                        maps.put(implClassName, infos); //根据className，放入付款单列表
                    }
                }
                // The configured limits are reloaded for each merge group and are keyed by
                // implementation class name.
                Map<String, Integer> configBatchSizeByBank = getConfigBatchSizeByBank(bankVersionID);

                for (Map.Entry<String, List<PaymentInfo>> entry : maps.entrySet()) {
                    String implClass = entry.getKey();
                    List<PaymentInfo> infos = entry.getValue();
                    IPay pay = BankBundleManager.getInstance().getImplByClassName(bankVersionID, IPay.class, implClass);

                    //按 接口 批量上限拆分
                    int batchSize = pay.getBatchSize();
                    // An interface limit of 1 or less forces single-entry batches, and
                    // configuration cannot change that. For a batch interface, a configured limit
                    // above 1 replaces the interface's own limit, whether it is larger or smaller.
                    if (batchSize <= 1) {
                        batchSize = 1;
                    } else {
                        Integer configBatchSize = configBatchSizeByBank.get(implClass);
                        if (configBatchSize != null && configBatchSize > 1) {
                            batchSize = configBatchSize;
                        }
                    }
                    // A group that fits in one batch is kept whole. For example, with batchSize
                    // 200 and 450 entries, the loop below makes the slices [0,200), [200,400) and
                    // [400,450).
                    if (infos.size() <= batchSize) {
                        addBankSeqID(bankVersionID, infos, batchSize);
                        result.add(infos);
                    } else {
                        for (int startIndex = 0; startIndex < infos.size(); startIndex += batchSize) {
                            int endIndex = startIndex + batchSize;
                            if (endIndex > infos.size()) {
                                endIndex = infos.size();
                            }
                            // subList returns a view backed by infos, so the IDs that addBankSeqID
                            // writes land on the same PaymentInfo objects. Each slice gets its own
                            // batch sequence ID.
                            List<PaymentInfo> temp = infos.subList(startIndex, endIndex);
                            result.add(temp);
                            addBankSeqID(bankVersionID, temp, batchSize);
                        }
                    }
                }
            }
            logger.info("银行接口打包完成");
        }
        return result;
    }


    /*
     * 每次订单打包完成后，确认该订单总金额,单笔和批量都需要计算总金额
     * */
    public static void recountTotalAmount(Set<List<PaymentInfo>> paymentInfoSet) {
        // Every entry in a batch gets that batch's total from PaymentAmountUtils. This has to run
        // after packagePay, because the totals depend on how the entries were split.
        for (List<PaymentInfo> paymentInfoList : paymentInfoSet) {
            BigDecimal totalAmount = PaymentAmountUtils.getTotalAmount(paymentInfoList);
            for (PaymentInfo info : paymentInfoList) {
                info.setTotalAmount(totalAmount);
            }
        }
    }


    /**
     * Called from packagePay with one list per batch. A single-entry batch may reuse the IDs of a
     * stored entry with the same business number. Otherwise one batch ID is made for the list and
     * a fresh detail ID for each entry.
     */
    private static void addBankSeqID(String bankVersionID, List<PaymentInfo> infos, int ImplBatchSize) {
        //如果是单笔付款 组包前查询同一业务号付款单的银行批次号与银行流水号
        String bankBatchSeqID = "";
        String bankDetailSeqID = "";
        // Under packagePay, an interface batch size of 1 always yields lists of one entry, so in
        // this branch infos.get(0) is the whole batch.
        if (ImplBatchSize == 1 || infos.size() == 1) {
            QFilter filter = QFilter.of("attr_key=? and object_id=? and object_name=?", "payment_fix_serial_num", bankVersionID, "BANK_BUSINESS");
            boolean isPaymentFixSerialNum = false;
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    "aqap_object_properties", "attr_value", filter.toArray());
            if (dynamicObject != null) {
                // The "payment_fix_serial_num" bank property, read from aqap_object_properties,
                // turns on the reuse. If there is no row, reuse stays off.
                isPaymentFixSerialNum = dynamicObject.getBoolean("attr_value");
            }
            //银行参数-[同笔付款单是否使用相同银行流水号] 配置已开启
            if (isPaymentFixSerialNum) {
                // 查询同一业务号且银行状态不为'1'的付款单
                filter = QFilter.of("detail_biz_no=? and back_bank_status<>'1'", infos.get(0).getDetailBizNo());

                DynamicObject payObject = BusinessDataServiceHelper.loadSingleFromCache("aqap_bd_paymentinfo",
                        "bank_batch_seq_id,bank_detail_seq_id", filter.toArray());
                if (payObject != null) {
                    bankBatchSeqID = payObject.getString("bank_batch_seq_id");
                    bankDetailSeqID = payObject.getString("bank_detail_seq_id");
                    // Reuse happens only when both stored IDs are present; the entry then gets
                    // both and the method returns without setting the EBContext bizSeqID. If only
                    // the batch ID is present, it stays in bankBatchSeqID, no new batch ID is made
                    // below, and the entry still gets a new detail ID.
                    if (StringUtils.isNotEmpty(bankDetailSeqID) && StringUtils.isNotEmpty(bankBatchSeqID)) {
                        logger.info("银行参数-[同笔付款单是否使用相同银行流水号]配置已开启，将使用上一笔付款流水号");
                        // 银行批次号相同
                        infos.get(0).setBankBatchSeqID(bankBatchSeqID);
                        infos.get(0).setBankDetailSeqID(bankDetailSeqID);
                        infos.get(0).setStatus(PaymentState.PACKAGED.getId());
                        infos.get(0).setStatusName(PaymentState.PACKAGED.getEnName());
                        infos.get(0).setStatusMsg(PaymentState.PACKAGED.getCnName());
                        return;
                    }
                }
            }

        }
        //现有银行获取银行批次号的逻辑
        IBankBatchSeqIDCreator bankBatchSeqIDCreator = BankBundleManager.getInstance().getBatchSeqIdImplOrNull(bankVersionID);

        //银行批次号
        if (StringUtils.isEmpty(bankBatchSeqID)) {
            if (Objects.nonNull(bankBatchSeqIDCreator)) {
                bankBatchSeqID = bankBatchSeqIDCreator.getBankBatchSeqID();
            } else {
                bankBatchSeqID = Sequence.gen16Sequence();
            }

            // The context keeps only the latest batch ID. When packagePay makes several batches,
            // the last one generated is what remains in EBContext.
            EBContext.getContext().setBizSeqID(bankBatchSeqID);
        }


        for (PaymentInfo info : infos) {
            info.setBankBatchSeqID(bankBatchSeqID);
            info.setStatus(PaymentState.PACKAGED.getId());
            info.setStatusName(PaymentState.PACKAGED.getEnName());
            info.setStatusMsg(PaymentState.PACKAGED.getCnName());


            // The detail creator is looked up again for every entry, and each entry gets its own
            // detail ID, while the whole list shares one batch ID.
            IBankDetailSeqIDCreator bankDetailSeqIDCreator = BankBundleManager.getInstance().getDetailSeqIdImplOrNull(bankVersionID);

            if (Objects.nonNull(bankDetailSeqIDCreator)) {
                bankDetailSeqID = bankDetailSeqIDCreator.getBankDetailSeqID();
            } else {
                bankDetailSeqID = Sequence.genSequence();
            }
            info.setBankDetailSeqID(bankDetailSeqID);

        }
    }

    /*
     * 插入付款单到数据库
     * */
    public static void insertPay(List<PaymentInfo> paymentInfos) {
        // All entries in one call share a single insert timestamp. Each entry is given a sync
        // count of 0 and this node's ID from SingleNodeIDGetter before the batch is saved.
        LocalDateTime insertTime = LocalDateTime.now();
        paymentInfos.forEach(info -> {
            info.setInsertTime(insertTime);
            info.setSyncCount(0);
            info.setEbgID(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID());
        });
        PaymentInfoService.getInstance().save(paymentInfos, true);
    }


    /**
     * Only the details of PayRequest and OverseaPayRequest are checked; any other request type
     * yields an empty list and nothing is flagged. The bank version comes from the current
     * EBContext, not from each detail. Only EBPreCheckException is caught here; any other
     * exception goes to the caller.
     */
    public static void checkExplanationSpecialCharPool(EBRequest request, InvalidPaymentResult paymentResult) {
        IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();
        List<PayDetail> payDetailList = new ArrayList<>(16);

        if (request instanceof PayRequest) {
            PayRequest payRequest = (PayRequest) request;
            payDetailList.addAll(payRequest.getBody().getDetails());
        } else if (request instanceof OverseaPayRequest) {
            OverseaPayRequest payRequest = (OverseaPayRequest) request;
            payDetailList.addAll(payRequest.getBody().getDetails());
        }

        for (PayDetail detail : payDetailList) {
            try {
                checkExplanationSpecialCharPool(EBContext.getContext().getBankVersionID(), detail.getExplanation());
            } catch (EBPreCheckException e) {
                illegalPaymentResult.addIllegalPayment(detail.getDetailSeqID(), e.getMessage());
            }
        }

        if (illegalPaymentResult.isHasIllegal() && paymentResult.isBatchRollBack()) {
            throw EBExceiptionUtil.preCheckException(illegalPaymentResult.toString());
        }

        paymentResult.addIllegalPaymentResult(illegalPaymentResult);

    }

    /**
     * Rejects an explanation that contains any configured pool entry as a substring. For example,
     * with the pool ["#"], "rent#3" is rejected and "rent 3" passes. An empty explanation, or a
     * bank with no pool configured, always passes.
     */
    public static void checkExplanationSpecialCharPool(String bankVersionID, String explanation) {
        if (StringUtils.isNotEmpty(explanation)) {
            List<String> pools = BankPropertyConfig.getExplanationSpecialCharPool(bankVersionID);
            if (CollectionUtil.isNotEmpty(pools)) {
                for (String pool : pools) {
                    if (StringUtils.isNotEmpty(explanation) && explanation.contains(pool)) {
                        throw EBExceiptionUtil.preCheckException(
                                ResManager.loadKDString("提交银企失败，付款单内填写的摘要包含不规范的特殊字符信息；" +
                                                "详情可以查看查询与支付-银行参数配置的付款摘要特殊字符池；",
                                        "AccessUtils_6", "ebg-aqap-business"));
                    }
                }

            }
        }

    }


    /**
     * Checks run in order and stop at the first failure for an entry, so only that first message
     * is recorded. Order: field lengths (800 for the explanation, 255 for the others), a non-blank
     * detailSeqID, no duplicate ID, payee account and bank, account name, amount, explanation, and
     * finally the CNAPS code format.
     */
    public static void checkInvalidPayments(List<PaymentInfo> paymentInfos, InvalidPaymentResult paymentResult) {
        IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();
        Set<String> detailSeqIDSet = new HashSet<>(16);
        for (PaymentInfo paymentInfo : paymentInfos) {
            // 校验长度
            try {
                CheckUtil.checkLength("explanation", paymentInfo.getExplanation(), 800);
                CheckUtil.checkLength("incomeAccName", paymentInfo.getIncomeAccName(), 255);
                CheckUtil.checkLength("incomeBankName", paymentInfo.getIncomeBankName(), 255);
                CheckUtil.checkLength("incomeBankAddress", paymentInfo.getIncomeBankAddress(), 255);
                // 检查 detailSeqID
                String detailSeqID = paymentInfo.getDetailSeqID();
                Preconditions.checkArgument(StrUtil.isNotBlank(detailSeqID),
                        ResManager.loadKDString("detailSeqID 不能为空。",
                                "PaymentConvert_6", "ebg-aqap-business"));
                Preconditions.checkState(!detailSeqIDSet.contains(detailSeqID),
                        String.format(ResManager.loadKDString("detailSeqID 重复 : %s。",
                                "PaymentConvert_23", "ebg-aqap-business"), detailSeqID));
                // An ID is added to the set only when its entry gets this far, so an entry that
                // failed a length check does not count toward duplicates. Among entries that do
                // get this far, the first occurrence of an ID passes and each later one fails.
                detailSeqIDSet.add(detailSeqID);
                //如果是中银香港转数快 则跳过收款人账号以及收款行名称的校验
                if ("overseaPay".equalsIgnoreCase(paymentInfo.getSubBizType())
                        && paymentInfo.getBankVersionID().equalsIgnoreCase("BOCHK_DC")
                        && StringUtils.isNotEmpty(paymentInfo.getUseCN())
                        && ResManager.loadKDString("转数快",
                        "PaymentConvert_8", "ebg-aqap-business").equalsIgnoreCase(paymentInfo.getUseCN().trim())) {
                    // Overseas payments under the bank version named above, whose usage text
                    // trimmed equals the localized PaymentConvert_8 string, skip the payee account
                    // and bank-name checks.
                    logger.info("skip check IncomeAccNo");
                } else {
                    Preconditions.checkArgument(StrUtil.isNotBlank(paymentInfo.getIncomeAccNo()),
                            MultiLang.getIncomeAccountEmptyTip());
                    Preconditions.checkArgument(StrUtil.isNotBlank(paymentInfo.getIncomeBankName()),
                            MultiLang.getIncomeBankEmptyTip());
                    Preconditions.checkArgument(CheckUtil.checkNumber(paymentInfo.getIncomeAccNo()),
                            MultiLang.getIncomeAccountIllegalTip(paymentInfo.getIncomeAccNo()));
                }
                Preconditions.checkArgument(StrUtil.isNotBlank(paymentInfo.getIncomeAccName()),
                        ResManager.loadKDString("收款户名不能为空。",
                                "PaymentConvert_9", "ebg-aqap-business"));
                Preconditions.checkArgument(Objects.nonNull(paymentInfo.getAmount()),
                        ResManager.loadKDString("付款金额不能为空。",
                                "PaymentConvert_10", "ebg-aqap-business"));
                Preconditions.checkArgument(StrUtil.isNotBlank(paymentInfo.getExplanation()),
                        ResManager.loadKDString("转账附言不能为空。",
                                "PaymentConvert_11", "ebg-aqap-business"));
                // For non-overseas entries, a CNAPS code, when given, must be 1 to 12 digits.
                // "123456789012" passes, while "1234567890123" and "12a" fail. Overseas entries
                // and empty codes are not checked.
                if (!PayTypeEnum.OVERSEA_PAY.getName().equalsIgnoreCase(paymentInfo.getSubBizType()) && !StringUtils.isEmpty(paymentInfo.getIncomeCnaps())) {
                    Preconditions.checkArgument(ReUtil.isMatch("^\\d{1,12}$", paymentInfo.getIncomeCnaps()),
                            ResManager.loadKDString("收款方联行号格式不正确,只能为不大于12位的纯数字",
                                    "PaymentConvert_14", "ebg-aqap-business"));
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                // Only the two exception types that Guava's checkArgument and checkState throw are
                // recorded per entry; any other exception ends the whole check.
                illegalPaymentResult.addIllegalPayment(paymentInfo.getDetailSeqID(), e.getMessage());
            }
        }
        if (illegalPaymentResult.isHasIllegal() && paymentResult.isBatchRollBack()) {
            throw EBExceiptionUtil.preCheckException(illegalPaymentResult.toString());
        }
        paymentResult.addIllegalPaymentResult(illegalPaymentResult);
    }


    /**
     * Salary, pay-for-salary, allocation and capital-allocation sub types always roll back the
     * whole batch. For other sub types, the body flag of a PayRequest, OverseaPayRequest or
     * LinkPayRequest decides. Any other request type defaults to rollback.
     */
    public static boolean isBatchPayRollBack(EBRequest request) {
        String subBizType = request.getHeader().getSubBizType();
        if (PayTypeEnum.SALARY.getName().equalsIgnoreCase(subBizType)
                || PayTypeEnum.PAY_FOR_SALARY.getName().equalsIgnoreCase(subBizType)
                || PayTypeEnum.ALLOCATION.getName()
                .equalsIgnoreCase(subBizType)
                || PayTypeEnum.PAY_FOR_CAPITAL_ALLOCATION.getName()
                .equalsIgnoreCase(subBizType)) {
            return true;
        }

        boolean isBatchRollBack = true;

        if (request instanceof PayRequest) {
            PayRequest payRequest = (PayRequest) request;
            isBatchRollBack = payRequest.getBody().isBatchRollBack();
        } else if (request instanceof OverseaPayRequest) {
            OverseaPayRequest payRequest = (OverseaPayRequest) request;
            isBatchRollBack = payRequest.getBody().isBatchRollBack();
        } else if (request instanceof LinkPayRequest) {
            LinkPayRequest payRequest = (LinkPayRequest) request;
            isBatchRollBack = payRequest.getBody().isBatchRollBack();
        }

        return isBatchRollBack;
    }


    /**
     * Runs only when the request's extData JSON carries idempotency=true. The body's extData is
     * read only when the request-level extData is empty, so a non-empty request-level extData
     * without the key turns the check off. Only PayRequest and OverseaPayRequest details are
     * examined.
     */
    public static void checkBizNO(EBRequest request) {
        logger.info("检查付款单据业务号是否重复");
        String extData = "";
        String bodyExtData = "";
        List<PayDetail> payDetailList = new ArrayList<>(16);
        if (request instanceof PayRequest) {
            PayRequest payRequest = (PayRequest) request;
            extData = payRequest.getExtData();
            bodyExtData = payRequest.getBody().getExtData();
            payDetailList.addAll(payRequest.getBody().getDetails());
        } else if (request instanceof OverseaPayRequest) {
            OverseaPayRequest payRequest = (OverseaPayRequest) request;
            extData = payRequest.getExtData();
            bodyExtData = payRequest.getBody().getExtData();
            payDetailList.addAll(payRequest.getBody().getDetails());
        }
        boolean idempotency = false;
        if (StringUtils.isNotEmpty(extData)) {
            JSONObject jsonObject = JSONObject.parseObject(extData);
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        } else if (StringUtils.isNotEmpty(bodyExtData)) {
            JSONObject jsonObject = JSONObject.parseObject(bodyExtData);
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        }

        if (idempotency) {
            List<String> detailBizNoList = new ArrayList<>(16);
            List<String> checkRepeatBizNoList = new ArrayList<>(16);
            int total = payDetailList.size();
            int groupSize = 200;//每组数量
            int groupNum;
            // The query is split into groups of 200 business numbers. For example, 450 details
            // give groupNum 3 and the ranges [0,200), [200,400) and [400,450). With no details,
            // groupNum is 0 and no query is made.
            if (total % groupSize == 0) {
                groupNum = total / groupSize;
            } else {
                groupNum = total / groupSize + 1;
            }
            for (int i = 0; i < groupNum; i++) {
                int start = i * groupSize;
                int end = (i + 1) * groupSize;
                if (end > total) {
                    end = total;
                }
                // The list is reused for each group, so it has to be cleared before the next 200
                // numbers are added.
                detailBizNoList.clear();
                for (int j = start; j < end; j++) {
                    detailBizNoList.add(payDetailList.get(j).getDetailBizNo());
                }
                //查询已支付或在途的详细业务编号
                QFilter qFilter = QFilter.of("back_bank_status='1'");
                qFilter.and(new QFilter("detail_biz_no", "in", detailBizNoList));
                DynamicObjectCollection collection = QueryServiceHelper.query("aqap_bd_paymentinfo", "detail_biz_no", qFilter.toArray());
                if (CollectionUtil.isNotEmpty(collection)) {
                    for (DynamicObject dynamicObject : collection) {
                        checkRepeatBizNoList.add(dynamicObject.getString("detail_biz_no"));
                    }
                }
            }
            // All matches from every group are collected before the single exception is thrown, so
            // the message lists every number that is already paid or in transit, joined by commas.
            if (CollectionUtil.isNotEmpty(checkRepeatBizNoList)) {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < checkRepeatBizNoList.size(); k++) {
                    sb.append(checkRepeatBizNoList.get(k));
                    if (k < checkRepeatBizNoList.size() - 1) {
                        sb.append(',');
                    }
                }
                String detailBizNo = sb.toString();
                throw EBExceiptionUtil.duplicateException(String.format(ResManager.loadKDString("支付请求疑似重复被拦截，已存在付款完成或在途的业务号[%s]。",
                        "PayMethod_3", "ebg-aqap-business"), detailBizNo));
            }
        }
    }


    /**
     * The task name is built from the header's custom ID and log request sequence ID. One
     * SubmitPayRunnale receives every batch in the set.
     */
    public static void async(Set<List<PaymentInfo>> set, EBRequest payRequest) {
        String name = "eb_pay_" + payRequest.getHeader().getCustomId() + "_" + payRequest.getHeader()
                .getLogRequestSeqID();

        ThreadPools.executeOnceIncludeRequestContext(name, new SubmitPayRunnale(set, payRequest), "aqap");
    }


    /**
     * A batch is described by its first entry: the bank batch ID and the header come from it,
     * while the count and total cover every entry. An empty list gives a request with no entries
     * and no header.
     */
    public static BankPayRequest prepareBankPayRequest(List<PaymentInfo> paymentInfos) {
        BankPayRequest bankPayRequest = new BankPayRequest();

        if (paymentInfos.size() > 0) {
            PaymentInfo info = paymentInfos.get(0);

            bankPayRequest.setPaymentInfos(paymentInfos);
            bankPayRequest.setTotalCount(paymentInfos.size());
            bankPayRequest.setTotalAmount(PaymentAmountUtils.getTotalAmount(paymentInfos));
            bankPayRequest.setBankBatchSeqID(info.getBankBatchSeqID());
            bankPayRequest.setHeader(getHeader(info));
        }
        return bankPayRequest;
    }

    /**
     * The account is looked up by account number and custom ID, and its currency is converted to
     * the bank's code. bizSeqID carries the bank batch ID and logBizSeqID carries the internal
     * batch ID. Every call makes a new requestSeqID and a millisecond-timestamp logRequestSeqID.
     */
    private static BankHeader getHeader(PaymentInfo info) {
        BankHeader header = new BankHeader();

        logger.info("请求账号{},请求租户id{}",info.getAccNo(),info.getCustomID());
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getAccNo(), info.getCustomID());

        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(),
                info.getCustomID());

        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        header.setBizSeqID(info.getBankBatchSeqID());
        header.setLogBizSeqID(info.getBatchSeqID());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankPayTask");
        header.setClientVersion("1.0");
        return header;
    }

    private static void bigMoneyPaymentNotice(PaymentInfo info) {
    }

    /**
     * Shortens a string so its encoded form fits in maxByteLength bytes. An empty or null source
     * gives "". GBK-family charsets are first estimated at 2 bytes per char and UTF-8 at 3. Any
     * other charset gets an estimate of 0, so for a non-negative limit it is returned unchanged.
     */
    public static String substringChinese(boolean isNeedSubString, String srcStr, int maxByteLength, String charset) {

        if (StrUtil.isEmpty(srcStr)) {
            return "";
        }
        if (!isNeedSubString) {
            return srcStr;
        }
        int length = 0;
        if ("GBK".equalsIgnoreCase(charset) || "GB2312".equalsIgnoreCase(charset) || "GB18030".equalsIgnoreCase(charset)) {// 中文编码
            length = 2;
        } else if ("UTF-8".equalsIgnoreCase(charset) || "UTF8".equalsIgnoreCase(charset)) {
            length = 3;
        }

        // 不超过最大字节数直接返回
        if (srcStr.length() * length <= maxByteLength) {
            return srcStr;
        }
        // 逐个扫描,下一个字符累加长度超过maxByteLength才截取
        char[] srcChrs = srcStr.toCharArray();
        int totalLength = 0;
        StringBuilder retStr = new StringBuilder();
        // Each char is encoded on its own, and scanning stops before the first char that would
        // exceed the limit. For example, "ab中" in UTF-8 with a limit of 4 counts 1, 2, then 5, and
        // returns "ab".
        for (char chr : srcChrs) {
            try {
                totalLength += String.valueOf(chr).getBytes(charset).length;
            } catch (UnsupportedEncodingException e) {
                // If the charset cannot be used, the count falls back to 2 bytes for chars above
                // 255 and 1 byte for the rest.
                totalLength += (chr > 255) ? 2 : 1;
            }
            if (totalLength > maxByteLength) {
                break;
            }
            retStr.append(chr);
        }
        return retStr.toString();
    }


    /**
     * Writes the same given kdFlagID to one entry; the list and array overloads below do this for
     * every element.
     */
    public static void setKdFlagID(PaymentInfo info, String kdFlagID) {
        info.setKdFlagID(kdFlagID);
    }

    public static void setKdFlagID(List<PaymentInfo> infos, String kdFlagID) {
        for (PaymentInfo info :
                infos) {
            info.setKdFlagID(kdFlagID);
        }
    }

    public static void setKdFlagID(PaymentInfo[] infos, String kdFlagID) {
        for (PaymentInfo info :
                infos) {
            info.setKdFlagID(kdFlagID);
        }
    }

    public static void setKdFlagIDByBankDetailSeqID(PaymentInfo info) {
        info.setKdFlagID(info.getBankDetailSeqID());
    }

    /**
     * Each entry gets its own bank detail ID as its flag, so the flags differ within a batch.
     */
    public static void setKdFlagIDByBankDetailSeqID(List<PaymentInfo> infos) {
        for (PaymentInfo info :
                infos) {
            info.setKdFlagID(info.getBankDetailSeqID());
        }
    }

    public static void setKdFlagIDByBankDetailSeqID(PaymentInfo[] infos) {
        for (PaymentInfo info :
                infos) {
            info.setKdFlagID(info.getBankDetailSeqID());
        }
    }

    public static void setKdFlagIDByBankBatchSeqID(PaymentInfo info) {
        info.setKdFlagID(info.getBankBatchSeqID());
    }

    /**
     * Entries of one packaged batch share the batch ID from addBankSeqID, so they all get the same
     * flag.
     */
    public static void setKdFlagIDByBankBatchSeqID(List<PaymentInfo> infos) {
        for (PaymentInfo info :
                infos) {
            info.setKdFlagID(info.getBankBatchSeqID());
        }
    }

    public static void setKdFlagIDByBankBatchSeqID(PaymentInfo[] infos) {
        for (PaymentInfo info :
                infos) {
            info.setKdFlagID(info.getBankBatchSeqID());
        }
    }

    /**
     * 通过支付时间，设置预约支付标志位
     */
    public static void setBookPayFlag(PaymentInfo info) {
        // Sets the flag only when the booking time is strictly in the future. It never clears a
        // flag that is already set.
        if (info.getBookingTime() != null && info.getBookingTime().isAfter(LocalDateTime.now())) {
            info.setBookPayFlag(true);
        }
    }

    /**
     * 通过支付时间，设置预约支付标志位
     */
    public static void setBookPayFlag(List<PaymentInfo> paymentInfos) {
        // The first entry's booking time decides for the whole list. An empty list makes get(0)
        // throw IndexOutOfBoundsException.
        PaymentInfo info = paymentInfos.get(0);

        if (info.getBookingTime() != null && info.getBookingTime().isAfter(LocalDateTime.now())) {
            for (PaymentInfo paymentInfo : paymentInfos) {
                paymentInfo.setBookPayFlag(true);
            }
        }
    }

    /**
     * 通过支付时间，设置预约支付标志位
     */
    public static void setBookPayFlag(PaymentInfo[] paymentInfos) {
        // Same rule as the list overload, decided by the first element. An empty array throws
        // ArrayIndexOutOfBoundsException.
        PaymentInfo info = paymentInfos[0];
        if (info.getBookingTime() != null && info.getBookingTime().isAfter(LocalDateTime.now())) {
            for (PaymentInfo paymentInfo : paymentInfos) {
                paymentInfo.setBookPayFlag(true);
            }
        }
    }


    /**
     * Reads the per-interface batch limits from t_aqap_pay_limit for the given bank version and
     * maps each implementation class name to its limit. A later row with the same class name
     * replaces an earlier one. Any failure is logged and the map built so far is returned, and
     * packagePay then keeps the interface's own batch size for classes missing from it.
     */
    public static Map getConfigBatchSizeByBank(String bankVersion) {
        Map<String, Integer> bankBatchSizeMap = new HashMap<>(12);
        try {
            QFilter filter = QFilter.of("number=?", bankVersion);
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                    "t_aqap_pay_limit", "limit,interface_id.class_name",
                    filter.toArray());

            for (DynamicObject dynamicObject : dynamicObjects) {
                if (dynamicObject != null) {
                    int id = dynamicObject.getInt("limit");
                    String class_name = dynamicObject.getString("interface_id.class_name");

                    bankBatchSizeMap.put(class_name, id);
                }
            }
        } catch (Exception e) {
            logger.error("查询批量付款最大笔数配置出错====" + e.getMessage());
        }
        return bankBatchSizeMap;
    }
}
