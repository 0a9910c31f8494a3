/*
 * Takes a client's payment batch through checks, conversion, routing and packing. Checks that find
 * single bad payments record them in one InvalidPaymentResult instead of failing. Only the
 * payments that the result leaves valid are packed and stored. Checks on the whole request fail
 * it, and because every step before storing runs inside one try, any such failure becomes a
 * pre-check or duplicate error before insertPay is reached.
 */
package kd.ebg.aqap.business.payment;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.duplication.DuplicationPaymentChecker;
import kd.ebg.aqap.business.payment.exception.InvalidPaymentResult;
import kd.ebg.aqap.business.payment.intercept.PayControlManager;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentConvert;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * 付款：标准前置检查后落库，再异步提交银行；响应只反映前置检查的结果。
 */
public class PayMethod implements EBServiceMethod<PayRequest, PayResponse> {

    @Override
    public PayResponse executeClientRequest(PayRequest request, EBContext context) {
        //统一判单
        AccessUtils.checkPaymentAllowed(context);

        // The result of isBatchPayRollBack is read first because InvalidPaymentResult is built
        // with it, and every later check that records a bad payment records into this one object.
        boolean isBatchRollBack = PaymentUtil.isBatchPayRollBack(request);
        InvalidPaymentResult paymentResult = new InvalidPaymentResult(isBatchRollBack);
        List<PaymentInfo> paymentInfos;
        List<PaymentInfo> validPaymentInfos;
        Set<List<PaymentInfo>> set;
        try {
            // The structure is checked before anything reads the body, so a missing body or
            // details list fails with its own message rather than a NullPointerException.
            checkStructure(request);
            // A batchSeqID that is already stored fails the whole request; checkState throws
            // IllegalStateException, which the last catch turns into a pre-check error.
            checkBatchSeqIDUnique(request.getBody().getBatchSeqID());
            PaymentUtil.checkExplanationSpecialCharPool(request, paymentResult);
            PaymentUtil.checkBizNO(request);
            paymentInfos = PaymentConvert.convertPay(request);
            PaymentUtil.checkInvalidPayments(paymentInfos, paymentResult);
            DuplicationPaymentChecker.checkPaymentDuplication(paymentInfos, paymentResult);
            PaymentUtil.payRouteTrace(paymentInfos);
            PaymentUtil.payPriority(paymentInfos);
            PaymentUtil.preTreatment(paymentInfos, paymentResult);
            PaymentUtil.execCheck(paymentInfos, paymentResult);
            PayControlManager.checkPaymentInfos(paymentInfos);
            // Only the payments that paymentResult leaves valid go on to packing and storing,
            // while paymentInfos still holds them all for the response.
            validPaymentInfos = paymentResult.getValidPaymentInfoList(paymentInfos);
            set = PaymentUtil.packagePay(validPaymentInfos);
            // The packages in set are what async later submits, so their totals are recounted
            // here, before anything is stored.
            PaymentUtil.recountTotalAmount(set);
        } catch (IllegalArgumentException | EBServiceException e) {
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        } catch (EBDuplicateException e) {
            throw EBExceiptionUtil.duplicateException(e.getMessage(), e);
        } catch (Exception e) {
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        }
        //落库
        PaymentUtil.insertPay(validPaymentInfos);
        // Submission is handed the packages only after insertPay has stored the valid payments; a
        // failure while storing is not mapped by the catches above.
        PaymentUtil.async(set, request);
        return PaymentConvert.convertToResponse(paymentInfos, request);
    }

    private void checkStructure(PayRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());
        Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
        Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
        Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()),
                ResManager.loadKDString("付款明细不能为空。", "PayMethod_1", "ebg-aqap-business", new Object[0]));
    }

    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), MultiLang.getBatchNotEmptyTip());
        Preconditions.checkState(!PaymentInfoService.getInstance().batchSeqIDExist(batchSeqID),
                ResManager.loadKDString("batchSeqID 已经存在。", "PayMethod_2", "ebg-aqap-business", new Object[0]));
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BizName.PAY.name();
    }
}
