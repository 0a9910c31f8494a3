/*
 * Processes a link payment request in two stages: validation and conversion first, then storage
 * and asynchronous submission. It checks payment access, that the parent and child accounts share
 * a bank keyword, the detail explanations, that the batch sequence id is unused, and optionally
 * that business numbers are not already taken. Each detail becomes one first-step payment: a
 * native link payment when the bank plugin's implementation class is an INativeLinkPayable,
 * otherwise a transfer-down payment after confirming the plugin supports transfer down, external
 * payment and transfer up. Details that fail are recorded in a shared InvalidPaymentResult, and in
 * batch rollback mode one failure aborts the whole request. Surviving payments are saved in one
 * transaction and submitted only if the per-batch repeat guard is acquired, while the response is
 * built from all converted details either way.
 */
package kd.ebg.aqap.business.payment;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.payment.atomic.INativeLinkPayable;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.exception.IllegalPaymentResult;
import kd.ebg.aqap.business.payment.exception.InvalidPaymentResult;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.InfoConvertUtils;
import kd.ebg.aqap.business.payment.utils.LinkPayCacheFactory;
import kd.ebg.aqap.business.payment.utils.LinkPayUtils;
import kd.ebg.aqap.business.payment.utils.LinkPaymentConvert;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayDetail;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequestBody;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.services.LinkPaymentInfoService;
import kd.ebg.aqap.common.model.LinkPayStepInfo;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.apache.commons.lang3.StringUtils;

public class LinkPayMethod implements EBServiceMethod<LinkPayRequest, LinkPayResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(LinkPayMethod.class);

    /**
     * Validation and conversion exceptions are rethrown as pre-check exceptions, except
     * EBDuplicateException, which stays a duplicate exception. Storage and submission run only
     * after that block finishes, so nothing is written for a request that fails validation.
     */
    @Override
    public LinkPayResponse executeClientRequest(LinkPayRequest request, EBContext context) {
        // Key for the per-batch repeat guard; once this request holds it, it is released in the
        // finally block whatever the outcome, so a later request with the same customer id and
        // batch sequence id can pass again.
        String key = request.getHeader().getCustomId() + "_" + request.getBody().getBatchSeqID();
        // Decides whether one bad detail fails the whole batch (rollback mode) or is only excluded
        // while the other details go on.
        boolean isBatchRollBack = PaymentUtil.isBatchPayRollBack(request);
        // Shared accumulator of illegal details. The explanation check, checkInvalidPayments and
        // both conversion loops all add to it, and it later yields the list of detail sequence ids
        // that are still valid.
        InvalidPaymentResult paymentResult = new InvalidPaymentResult(isBatchRollBack);
        // Stays false if validation throws before the guard is tried, so the finally block never
        // releases a key this request did not take.
        boolean guardAcquired = false;

        try {
            // A LinkedList, because invalid entries are later removed through its iterator while
            // it is walked.
            List<LinkPayStepInfo> filteredLinkPayInfos = new LinkedList<>();
            List<LinkPaymentInfo> linkPaymentInfos;
            Set<List<PaymentInfo>> set;
            try {
                // Access is checked before any request data is read or converted.
                AccessUtils.checkPaymentAllowed(context);
                // parent and child accounts must belong to the same bank
                checkSameBank(request);
                checkExplanationSpecialCharPool(request, paymentResult);
                LinkPayRequestBody body = request.getBody();
                BankAcnt acnt = context.getAcnt();
                String bankName = acnt.getBankName();
                String bankVersionId = acnt.getBankVersionId();
                String batchSeqID = body.getBatchSeqID();
                long requestTimeStamp = request.getHeader().getRequestTime();
                // Epoch milliseconds from the header are turned into a local time in the server's
                // default zone. That time is stamped on every kept first-step payment further
                // down.
                LocalDateTime requestTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(requestTimeStamp), ZoneId.systemDefault());
                LinkPaymentInfoService linkPaymentInfoService = LinkPaymentInfoService.getInstance();
                // reject a batch sequence number that was already submitted
                if (linkPaymentInfoService.isExisted(batchSeqID)) {
                    throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("\u8054\u52a8\u652f\u4ed8\u6279\u91cf\u6d41\u6c34\u53f7[%s]\u91cd\u590d\u3002", "LinkPayMethod_12", "ebg-aqap-business", new Object[0]), batchSeqID));
                }
                // May throw EBDuplicateException, which the catch below keeps as a duplicate
                // rather than a pre-check failure.
                checkBizNO(request);
                BankBundleManager bankBundleManager = BankBundleManager.getInstance();
                // The pretreat plugin is resolved per bank version. Without it no payment can be
                // filled in, so its absence is a pre-check failure.
                IPretreat iPretreat = (IPretreat) bankBundleManager.getImpl(bankVersionId, IPretreat.class, request);
                if (iPretreat == null) {
                    throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("%1$s%2$s\u63d2\u4ef6\u9519\u8bef,\u8bf7\u63d0\u4f9bIPretreat\u7684\u63a5\u53e3\u5b9e\u73b0", "LinkPayMethod_13", "ebg-aqap-business", new Object[0]), bankName, bankVersionId));
                }

                PaymentInfo stepOnePaymentInfo = null;
                linkPaymentInfos = InfoConvertUtils.convertLinkPayRequest(request);
                if (CollectionUtil.isEmpty(linkPaymentInfos)) {
                    throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("\u8054\u52a8\u652f\u4ed8\u8bb0\u5f55\u4e3a\u7a7a\u3002", "LinkPayMethod_3", "ebg-aqap-business", new Object[0]));
                }
                // Adds details found invalid at this point to paymentResult, or aborts according
                // to that result's rollback setting.
                InfoConvertUtils.checkInvalidPayments(linkPaymentInfos, paymentResult);

                // The config value is compared without regard to case against the native key, and
                // it is also passed to the transfer-down and transfer-up conversions.
                String linkPayConfig = InfoConvertUtils.getLinkPayConfig(bankVersionId);
                logger.info("\u8054\u52a8\u652f\u4ed8\u914d\u7f6elinkPayConfig = " + linkPayConfig);
                PaymentInfo nativeLinkPay = null;
                if (linkPayConfig.equalsIgnoreCase(LinkPayConfig.NATIVE_LINK_PAY.getKey())) {
                    // Only the first detail serves as a probe to decide the path for the whole
                    // batch. appendData is what fills in the implementation class name read just
                    // below.
                    nativeLinkPay = InfoConvertUtils.convert4NativeLinkPay(linkPaymentInfos.get(0));
                    if (nativeLinkPay != null) {
                        iPretreat.appendData(nativeLinkPay);
                        // native link pay is used only if the bank plugin implements INativeLinkPayable
                        if (StringUtils.isNotBlank(nativeLinkPay.getImplClassName())) {
                            Class nativeLinkPayImpl = null;
                            try {
                                // The class is loaded through this class's own loader, and a
                                // missing class is reported as a pre-check failure.
                                nativeLinkPayImpl = this.getClass().getClassLoader().loadClass(nativeLinkPay.getImplClassName());
                            } catch (ClassNotFoundException e) {
                                throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("%s\u7c7b\u52a0\u8f7d\u5931\u8d25\u3002", "LinkPayMethod_14", "ebg-aqap-business", new Object[0]), nativeLinkPay.getImplClassName()), e);
                            }
                            // A class that loads but does not implement INativeLinkPayable leaves
                            // stepOnePaymentInfo null, which sends the batch down the stepwise
                            // path.
                            if (INativeLinkPayable.class.isAssignableFrom(nativeLinkPayImpl)) {
                                stepOnePaymentInfo = nativeLinkPay;
                                logger.info("\u94f6\u884c\u652f\u6301\u8054\u52a8\u652f\u4ed8");
                            }
                        }
                    }
                }
                // otherwise the link payment is done in steps: transfer down, pay, transfer up
                if (stepOnePaymentInfo == null) {
                    logger.info("\u94f6\u884c\u4e0d\u652f\u6301\u539f\u751f\u8054\u52a8\u652f\u4ed8,\u5f00\u59cb\u5206\u6b65\u9aa4\u5b9e\u73b0\u8054\u52a8\u652f\u4ed8\u4e1a\u52a1");
                    // These transfer-down and transfer-up payments come from the first detail
                    // only. They check that the plugin supports the steps and are not stored.
                    // Transfer down goes from parent to child account 1; transfer up goes the
                    // opposite way.
                    PaymentInfo transDown = InfoConvertUtils.convert4TransDown(linkPaymentInfos.get(0), body.getParentAcnt(), body.getChildAcnt1(), linkPayConfig);
                    checkImplement(iPretreat, bankVersionId, transDown, ResManager.loadKDString("\u4e0b\u62e8", "LinkPayMethod_5", "ebg-aqap-business", new Object[0]));
                    logger.info("\u94f6\u884c\u63d2\u4ef6\u652f\u6301\u4e0b\u62e8\u652f\u4ed8\u4e1a\u52a1\uff1a\u68c0\u67e5\u5b8c\u6210");

                    PaymentInfo transUp = InfoConvertUtils.convert4TransUp(linkPaymentInfos.get(0), body.getChildAcnt1(), body.getParentAcnt(), linkPayConfig);
                    checkImplement(iPretreat, bankVersionId, transUp, ResManager.loadKDString("\u4e0a\u5212", "LinkPayMethod_6", "ebg-aqap-business", new Object[0]));
                    logger.info("\u94f6\u884c\u63d2\u4ef6\u652f\u6301\u4e0a\u5212\u652f\u4ed8\u4e1a\u52a1\uff1a\u68c0\u67e5\u5b8c\u6210");

                    IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();
                    logger.info("\u628aLinkPaymentInfo\u8f6c\u4e3a[\u4e0b\u62e8]\u7684PaymentInfo\u5bf9\u8c61, \u4ed8\u6b3e\u8d26\u53f7\uff1a" + body.getParentAcnt() + ", \u6536\u6b3e\u8d26\u53f7\uff1a" + body.getChildAcnt1());
                    for (LinkPaymentInfo linkPaymentInfo : linkPaymentInfos) {
                        try {
                            // Each detail's external payment is built against the last child
                            // account and checked for plugin support, yet the payment kept for the
                            // detail is its transfer-down step.
                            PaymentInfo convert4Pay = InfoConvertUtils.convert4Pay(linkPaymentInfo, LinkPayUtils.getLastChildAcnt(request));
                            checkImplement(iPretreat, bankVersionId, convert4Pay, ResManager.loadKDString("\u5bf9\u5916\u652f\u4ed8", "LinkPayMethod_7", "ebg-aqap-business", new Object[0]));
                            stepOnePaymentInfo = InfoConvertUtils.convert4TransDown(linkPaymentInfo, body.getParentAcnt(), body.getChildAcnt1(), linkPayConfig);
                            LinkPayUtils.pretreatment(stepOnePaymentInfo);
                            iPretreat.appendData(stepOnePaymentInfo);
                            // Marks the stored detail as the stepwise kind, so later handling can
                            // tell it apart from native ones.
                            linkPaymentInfo.setLinkpayType("linkPay_transDown");
                            LinkPayStepInfo linkPayStepInfo = new LinkPayStepInfo();
                            List<LinkPaymentInfo> linkPaymentInfoList = new ArrayList<>(1);
                            linkPaymentInfoList.add(linkPaymentInfo);
                            linkPayStepInfo.setLinkPayDetails(linkPaymentInfoList);
                            linkPayStepInfo.setStepOnePayment(stepOnePaymentInfo);
                            filteredLinkPayInfos.add(linkPayStepInfo);
                        } catch (Throwable e) {
                            illegalPaymentResult.addIllegalPayment(linkPaymentInfo.getDetailSeqId(), e.getMessage());
                        }
                    }
                    // In rollback mode any failed detail aborts the whole request; otherwise the
                    // failures join paymentResult and are filtered out below.
                    if (illegalPaymentResult.isHasIllegal() && paymentResult.isBatchRollBack()) {
                        throw EBExceiptionUtil.preCheckException(illegalPaymentResult.toString());
                    }
                    paymentResult.addIllegalPaymentResult(illegalPaymentResult);
                } else {
                    IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();
                    for (LinkPaymentInfo linkPaymentInfo : linkPaymentInfos) {
                        try {
                            // Unlike the stepwise path, each detail's single native payment is the
                            // only step stored.
                            nativeLinkPay = InfoConvertUtils.convert4NativeLinkPay(linkPaymentInfo);
                            LinkPayUtils.pretreatment(nativeLinkPay);
                            iPretreat.appendData(nativeLinkPay);
                            stepOnePaymentInfo = nativeLinkPay;
                            linkPaymentInfo.setLinkpayType("linkPay_native");

                            LinkPayStepInfo stepInfo = new LinkPayStepInfo();
                            List<LinkPaymentInfo> linkPaymentInfoList = new ArrayList<>(16);
                            linkPaymentInfoList.add(linkPaymentInfo);
                            stepInfo.setLinkPayDetails(linkPaymentInfoList);
                            stepInfo.setStepOnePayment(stepOnePaymentInfo);
                            filteredLinkPayInfos.add(stepInfo);
                        } catch (Throwable e) {
                            illegalPaymentResult.addIllegalPayment(linkPaymentInfo.getDetailSeqId(), e.getMessage());
                        }
                    }

                    if (illegalPaymentResult.isHasIllegal() && paymentResult.isBatchRollBack()) {
                        throw EBExceiptionUtil.preCheckException(illegalPaymentResult.toString());
                    }
                    paymentResult.addIllegalPaymentResult(illegalPaymentResult);
                }

                // Computed after every check has added its failures, so it also excludes details
                // rejected earlier for their explanation.
                List<String> validLinkPaymentDetailSeqList = paymentResult.getValidLinkPaymentDetailSeqList(linkPaymentInfos);

                // keep only valid details and collect their first-step payments
                List<PaymentInfo> paymentInfos = new ArrayList<>(16);
                // Example: details A, B and C, where B failed the explanation check and C failed
                // conversion. C never entered the list, B is removed here, and paymentInfos ends
                // up holding only A's first-step payment.
                for (Iterator<LinkPayStepInfo> infoIterator = filteredLinkPayInfos.listIterator(); infoIterator.hasNext(); ) {
                    LinkPayStepInfo linkPayStepInfo = infoIterator.next();
                    LinkPaymentInfo linkPaymentInfo = (LinkPaymentInfo) linkPayStepInfo.getLinkPayDetails().get(0);
                    if (validLinkPaymentDetailSeqList.contains(linkPaymentInfo.getDetailSeqId())) {
                        PaymentInfo stepOnePayment = linkPayStepInfo.getStepOnePayment();
                        // The request time is set only on payments that will actually be packaged.
                        stepOnePayment.setRequestTime(requestTime);
                        paymentInfos.add(stepOnePayment);
                    } else {
                        infoIterator.remove();
                    }
                }

                // Groups the kept payments into a set of lists, which PaymentUtil.async consumes
                // when the data is submitted.
                set = PaymentUtil.packagePay(paymentInfos);
            } catch (IllegalArgumentException | EBServiceException e) {
                throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
            } catch (EBDuplicateException e) {
                throw EBExceiptionUtil.duplicateException(e.getMessage(), e);
            } catch (Exception e) {
                throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
            }

            // checkRepeat returning false means this request now holds the key. If another request
            // already holds it, nothing is stored or submitted, yet a response is still returned.
            guardAcquired = !CachePayStorage.checkRepeat(key);
            // If every detail was filtered out, nothing is stored, but the guard taken above is
            // still released in finally.
            if (guardAcquired && filteredLinkPayInfos.size() > 0) {
                logger.info("\u8054\u52a8\u652f\u4ed8\u6570\u636e\u51c6\u5907\u5165\u5e93");
                linkPayStepInfosInsert2DB(filteredLinkPayInfos);
                logger.info("\u8054\u52a8\u652f\u4ed8\u6570\u636e\u5165\u5e93\u5b8c\u6210,\u5f00\u59cb\u63d0\u4ea4\u6570\u636e\u81f3\u7ebf\u7a0b\u6c60\u5904\u7406");
                PaymentUtil.async(set, request);
            }

            // Built from every converted detail, including ones excluded as invalid.
            return LinkPaymentConvert.linkPayConvertToResponse(linkPaymentInfos, request);
        } finally {
            // Runs on every path, including validation failures, so the link pay cache is always
            // released.
            LinkPayCacheFactory.getInstance().release();
            if (guardAcquired) {
                CachePayStorage.release(key);
            }
        }
    }

    /**
     * Checks that the parent and child accounts share a bank keyword.
     *
     * @param payRequest
     */
    private void checkSameBank(LinkPayRequest payRequest) {
        String accNo = payRequest.getBody().getParentAcnt();
        String childAccNo = payRequest.getBody().getChildAcnt1();
        BankAcntService bankAcntService = BankAcntService.getInstance();
        BankAcnt payer = bankAcntService.selectByAccNo(accNo);
        BankAcnt payee = bankAcntService.selectByAccNo(childAccNo);
        boolean isSameBank = false;
        List<String> payerBankKeyWords = BankKeyWordsService.getInstance().getKeyWords(payer.getBankVersionId());
        List<String> payeeBankKeyWords = BankKeyWordsService.getInstance().getKeyWords(payee.getBankVersionId());
        // The banks match when any keyword of the payer's bank version appears among the payee's
        // keywords. For example, [X, Y] against [Y] matches. Only child account 1 is compared with
        // the parent account.
        for (String keyName : payerBankKeyWords) {
            if (payeeBankKeyWords.contains(keyName)) {
                isSameBank = true;
                break;
            }
        }
        if (!isSameBank) {
            String msg = ResManager.loadKDString("\u8054\u52a8\u652f\u4ed8\u65f6\uff0c\u53ea\u652f\u6301\u6bcd\u5b50\u8d26\u6237\u4e3a\u540c\u884c\u3002", "LinkPayMethod_18", "ebg-aqap-business", new Object[0]);
            throw EBExceiptionUtil.preCheckException(msg);
        }
    }

    /**
     * Checks each detail's explanation against the bank's special character pool.
     *
     * @param payRequest
     * @param paymentResult
     */
    private void checkExplanationSpecialCharPool(LinkPayRequest payRequest, InvalidPaymentResult paymentResult) {
        // Takes the bank version from the current EBContext rather than from the request. Only
        // EBPreCheckException is caught per detail; any other exception from the check propagates.
        IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();
        List<LinkPayDetail> payDetailList = new ArrayList<>(16);
        payDetailList.addAll(payRequest.getBody().getDetails());
        for (LinkPayDetail detail : payDetailList) {
            try {
                checkExplanation(EBContext.getContext().getBankVersionID(), detail.getExplanation());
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
     * An empty explanation, or a bank with no configured pool, always passes. Otherwise any pool
     * entry found as a substring rejects the detail: with pool ["#"], the explanation "a#b" fails.
     */
    private void checkExplanation(String bankVersionID, String explanation) {
        if (StringUtils.isNotEmpty(explanation)) {
            List<String> pools = BankPropertyConfig.getExplanationSpecialCharPool(bankVersionID);
            if (CollectionUtil.isNotEmpty(pools)) {
                for (String pool : pools) {
                    if (StringUtils.isNotEmpty(explanation) && explanation.contains(pool)) {
                        throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("\u63d0\u4ea4\u94f6\u4f01\u5931\u8d25\uff0c\u4ed8\u6b3e\u5355\u5185\u586b\u5199\u7684\u6458\u8981\u5305\u542b\u4e0d\u89c4\u8303\u7684\u7279\u6b8a\u5b57\u7b26\u4fe1\u606f\uff1b\u8be6\u60c5\u53ef\u4ee5\u67e5\u770b\u67e5\u8be2\u4e0e\u652f\u4ed8-\u94f6\u884c\u53c2\u6570\u914d\u7f6e\u7684\u4ed8\u6b3e\u6458\u8981\u7279\u6b8a\u5b57\u7b26\u6c60\uff1b"
                                , "AccessUtils_6", "ebg-aqap-business", new Object[]{}));
                    }
                }
            }
        }
    }

    /**
     * When idempotency is requested, rejects details whose business numbers are already paid or in transit.
     *
     * @param payRequest
     */
    private void checkBizNO(LinkPayRequest payRequest) {
        logger.info("\u68c0\u67e5\u4ed8\u6b3e\u5355\u636e\u4e1a\u52a1\u53f7\u662f\u5426\u91cd\u590d");
        // Request-level extData takes precedence. Body extData is read only when request-level
        // extData is empty, so a request-level JSON without the key leaves idempotency false even
        // if the body sets it.
        boolean idempotency = false;
        if (StringUtils.isNotEmpty(payRequest.getExtData())) {
            JSONObject jsonObject = JSONObject.parseObject(payRequest.getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        } else if (StringUtils.isNotEmpty(payRequest.getBody().getExtData())) {
            JSONObject jsonObject = JSONObject.parseObject(payRequest.getBody().getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        }
        if (!idempotency) {
            return;
        }
        List<LinkPayDetail> payDetailList = payRequest.getBody().getDetails();
        // query in groups of 200 business numbers
        int total = payDetailList.size();
        int groupSize = 200;
        int groupNum;
        if (total % groupSize == 0) {
            groupNum = total / groupSize;
        } else {
            groupNum = total / groupSize + 1;
        }
        List<String> detailBizNoList = new ArrayList<>(16);
        List<String> checkRepeatBizNoList = new ArrayList<>(16);
        for (int i = 0; i < groupNum; i++) {
            int start = i * groupSize;
            int end = (i + 1) * groupSize;
            if (end > total) {
                end = total;
            }
            detailBizNoList.clear();
            for (int j = start; j < end; j++) {
                detailBizNoList.add(payDetailList.get(j).getDetailBizNo());
            }
            // Only rows with back_bank_status '1' count as taken, which the method comment
            // describes as paid or in transit.
            QFilter filter = QFilter.of("back_bank_status='1'", new Object[0]);
            filter.and(new QFilter("detail_biz_no", "in", detailBizNoList));
            DynamicObjectCollection collection = QueryServiceHelper.query("aqap_bd_linkpaymentinfo", "detail_biz_no", filter.toArray());
            if (CollectionUtil.isNotEmpty(collection)) {
                for (DynamicObject dynamicObject : collection) {
                    checkRepeatBizNoList.add(dynamicObject.getString("detail_biz_no"));
                }
            }
        }
        // Every taken business number across all groups is reported together, joined with commas
        // (for example "B1,B2"), in a single duplicate exception.
        if (CollectionUtil.isNotEmpty(checkRepeatBizNoList)) {
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < checkRepeatBizNoList.size(); k++) {
                sb.append(checkRepeatBizNoList.get(k));
                if (k < checkRepeatBizNoList.size() - 1) {
                    sb.append(',');
                }
            }
            String detailBizNo = sb.toString();
            throw EBExceiptionUtil.duplicateException(String.format(ResManager.loadKDString("\u8054\u52a8\u652f\u4ed8\u8bf7\u6c42\u7591\u4f3c\u91cd\u590d\u88ab\u62e6\u622a\uff0c\u5df2\u5b58\u5728\u4ed8\u6b3e\u5b8c\u6210\u6216\u5728\u9014\u7684\u4e1a\u52a1\u53f7[%s]\u3002", "LinkPayMethod_15", "ebg-aqap-business", new Object[]{}), detailBizNo));
        }
    }

    /**
     * Initializes the first-step payments and saves the link payment steps in one transaction.
     *
     * @param filteredLinkPayInfos
     */
    private void linkPayStepInfosInsert2DB(List<LinkPayStepInfo> filteredLinkPayInfos) {
        // Each step holds exactly one detail, as built in executeClientRequest. Its currency
        // initializes the step payment before all steps are saved together in one transaction.
        LinkPaymentInfoService linkPaymentInfoService = LinkPaymentInfoService.getInstance();
        for (LinkPayStepInfo info : filteredLinkPayInfos) {
            PaymentInfo stepOnePayment = info.getStepOnePayment();
            LinkPaymentInfo linkPaymentInfo = (LinkPaymentInfo) info.getLinkPayDetails().get(0);
            LinkPayUtils.initLinkPaymentInfo(stepOnePayment, linkPaymentInfo.getCurrency());
        }
        linkPaymentInfoService.linkpayWithTransaction(filteredLinkPayInfos);
    }

    /**
     * Checks that the bank plugin provides an implementation for the given payment.
     *
     * @param iPretreat
     * @param bankVersionId
     * @param paymentInfo
     * @param funcDesc
     */
    private void checkImplement(IPretreat iPretreat, String bankVersionId, PaymentInfo paymentInfo, String funcDesc) {
        // appendData fills in the implementation class name for this payment type, and a blank
        // name means the bank version lacks that function. The error message joins two localized
        // texts naming the bank version and funcDesc.
        iPretreat.appendData(paymentInfo);
        if (StringUtils.isBlank(paymentInfo.getImplClassName())) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("\u94f6\u884c\u7248\u672c[%s]", "LinkPayMethod_16", "ebg-aqap-business", new Object[0]), bankVersionId) + String.format(ResManager.loadKDString("\u7f3a\u5c11[%s]\u529f\u80fd\u5b9e\u73b0\uff0c\u8054\u52a8\u652f\u4ed8\u65e0\u6cd5\u8fdb\u884c", "LinkPayMethod_17", "ebg-aqap-business", new Object[0]), funcDesc));
        }
    }

    /**
     * Returns true unconditionally for link payment.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * The business name is the LINK_PAY enum constant's name.
     */
    public String bizName() {
        return BizName.LINK_PAY.name();
    }

}
