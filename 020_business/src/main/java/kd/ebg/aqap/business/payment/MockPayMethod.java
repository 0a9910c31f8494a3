/*
 * Runs a payment request through the standard payment pre-checks and stores the valid payments
 * through the mock payment service. For each packaged batch, it only builds the bank message with
 * that batch's implementation class and logs it. executeClientRequest drives the flow. It
 * validates the request, converts it to PaymentInfo objects, filters and packages them into
 * batches, and inserts them with a currency id read from the header extData. Then, for each batch,
 * it calls invokePayPack and updates the stored status. A failure during pre-checks aborts the
 * request before anything is stored. A failure while packing one batch is only logged and stored
 * as that batch's error flag.
 */
package kd.ebg.aqap.business.payment;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.atomic.IPayTransfer;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.exception.InvalidPaymentResult;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentConvert;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.mock.pay.MockPaymentInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.conf.ParameterImpl;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * @Description 模拟付款测试接口
 */
public class MockPayMethod implements EBServiceMethod<PayRequest, PayResponse> {

    EBGLogger logger = EBGLogger.getInstance().getLogger(MockPayMethod.class);


    @Override
    public PayResponse executeClientRequest(PayRequest request, EBContext context) {
        //统一判单
        AccessUtils.checkPaymentAllowed(context);
        //业务日志处理
        MDCUtil.clearBussinessMDC();
        // Clearing and re-initialising the MDC keeps logging tags left on this thread by an
        // earlier request out of this request's logs.
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");

        // 第一步： 标准前置和费控
        boolean isBatchRollBack = PaymentUtil.isBatchPayRollBack(request);
        // The same paymentResult is passed to each check below and collects rejected payments; its
        // batch-rollback flag is fixed here from the request.
        InvalidPaymentResult paymentResult = new InvalidPaymentResult(isBatchRollBack);
        // These are declared outside the try so they can be used after it; every catch rethrows,
        // so they are always assigned once the try completes.
        List<PaymentInfo> paymentInfos;
        List<PaymentInfo> validPaymentInfos;
        Set<List<PaymentInfo>> set;
        try {
            //校验结构
            checkStructure(request);
            //检查违法字符
            PaymentUtil.checkExplanationSpecialCharPool(request, paymentResult);

            //转换成付款对象
            paymentInfos = PaymentConvert.convertPay(request);

            //检查每笔付款是否出错或者重复
            PaymentUtil.checkInvalidPayments(paymentInfos, paymentResult);

            // 设置路由和优先级
            PaymentUtil.payRouteTrace(paymentInfos);
            PaymentUtil.payPriority(paymentInfos);

            //现金管理前置批量逐笔预处理
            PaymentUtil.preTreatment(paymentInfos, paymentResult);

            //执行业务检查
            PaymentUtil.execCheck(paymentInfos, paymentResult);

            //去除校验不通过的付款单
            validPaymentInfos = paymentResult.getValidPaymentInfoList(paymentInfos);
            //通过标准前置和费控才发下去
            set = PaymentUtil.packagePay(validPaymentInfos);

            //统计金额更正
            PaymentUtil.recountTotalAmount(set);
        } catch (IllegalArgumentException | EBServiceException e) {
            // The IllegalArgumentException thrown by the Preconditions checks in checkStructure
            // ends up here and is reported as a pre-check failure.
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        } catch (EBDuplicateException e) {
            // Duplicates are kept as their own exception type instead of being folded into the
            // generic pre-check failure.
            throw EBExceiptionUtil.duplicateException(e.getMessage(), e);
        } catch (Exception e) {
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        }

        //获取币别信息
        long currencyId = getCurrencyID(request);

        //落库
        MockPaymentInfoService.getInstance().insertMockPayment(validPaymentInfos, currencyId);

        //构造参数
        ParameterImpl parameter;
        // The context parameter is re-initialised, then the bank entries ip and exchangePort are
        // set to an empty string and "0" and stored back on the context before any batch is
        // packed.
        EBContext.initParameter();
        parameter = (ParameterImpl) EBContext.getContext().getParameter();
        parameter.setBankParameter("ip", "");
        parameter.setBankParameter("exchangePort", "0");
        EBContext.getContext().setParameter(parameter);

        // 用于更改付款状态
        for (List<PaymentInfo> paymentInfoList : set) {
            // errorFlag is reset for each batch, so a failure in one batch does not mark the
            // others.
            boolean errorFlag = false;
            // Each batch is identified by its first payment, so the batches from packagePay must
            // be non-empty; get(0) throws on an empty list.
            String bankBatchSeqID = paymentInfoList.get(0).getBankBatchSeqID();
            try {
                // Tagging the MDC with the batch id ties the log index and the packing logs to
                // this batch.
                MDC.put("logger_detail_no", bankBatchSeqID);
                logger.infoIndex("log index");
                invokePayPack(paymentInfoList);
            } catch (EBServiceException e) {
                errorFlag = true;
                logger.error("调用实现类打包异常", e);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                errorFlag = true;
                logger.error("框架处理异常", e);
            }
            // invokePayPack switches bussiness_type to bussiness_bank, so it is set back before
            // the status update is logged.
            MDC.put("bussiness_type", "bussiness_process");
            // This runs for every batch, whether packing succeeded or not; errorFlag is true only
            // when one of the caught exceptions occurred.
            MockPaymentInfoService.getInstance().updatePayStatus(bankBatchSeqID, errorFlag);
        }
        // The response is built from the full converted list, while only validPaymentInfos were
        // stored and packed.
        return PaymentConvert.convertToResponse(paymentInfos, request);
    }

    /**
     * Reads bd_currency from the header's JSON extData. It returns 0 when the JSON has no such
     * key, the value is empty, or it is not a long. For example, {"bd_currency":"12"} gives 12 and
     * {"bd_currency":"abc"} gives 0.
     */
    private long getCurrencyID(PayRequest request) {
        String extData = request.getHeader().getExtData();
        long bdCurrencyId = 0;
        JSONObject jsonObject = JSONObject.parseObject(extData);
        //组装币别数据
        if (jsonObject != null && jsonObject.containsKey("bd_currency")) {
            String bd_currency = jsonObject.getString("bd_currency");
            if (StringUtils.isNotEmpty(bd_currency)) {
                try {
                    bdCurrencyId = Long.parseLong(bd_currency);
                } catch (NumberFormatException e) {
                    bdCurrencyId = 0;
                }
            }
        }
        return bdCurrencyId;
    }

    /**
     * Checks the request, its header, its body and then the body details, in that order; the first
     * null throws IllegalArgumentException with a localised message.
     */
    private void checkStructure(PayRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()),
                        ResManager.loadKDString("付款明细不能为空。","PayMethod_1","ebg-aqap-business",new Object[0] ));
            }
        }
    }

    /**
     * Loads the implementation class named on the batch's first payment and creates it with its
     * no-arg constructor. It then packs a BankPayRequest for the whole batch and logs the
     * resulting message. The count is the list size, so a batch of 3 gives totalCount 3. The
     * amount is taken from the first payment, after recountTotalAmount has run in the caller.
     */
    private void invokePayPack(List<PaymentInfo> paymentInfoList) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        String className = paymentInfoList.get(0).getImplClassName();
        Class<?> clazz = Class.forName(className);
        IPayTransfer pay = (IPayTransfer) clazz.newInstance();
        BankPayRequest bankPayRequest = new BankPayRequest();
        bankPayRequest.setHeader(getHeader(paymentInfoList.get(0)));
        bankPayRequest.setPaymentInfos(paymentInfoList);
        bankPayRequest.setBankBatchSeqID(paymentInfoList.get(0).getBankBatchSeqID());
        bankPayRequest.setTotalCount(paymentInfoList.size());
        bankPayRequest.setTotalAmount(paymentInfoList.get(0).getTotalAmount());

        String requestStr;
        // Any exception from pack is wrapped through EBExceiptionUtil.serviceException before
        // leaving this method.
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            requestStr = pay.pack(bankPayRequest);
            logger.info("模拟付款测试银行提交报文：\r\n{}", requestStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 获取公共报文头
     */
    private BankHeader getHeader(PaymentInfo info) {
        // The account is looked up from the payment's account number and customer id, and it also
        // supplies the currency converted below.
        BankHeader header = new BankHeader();
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getAccNo(), info.getCustomID());
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        // The account's currency is converted to the bank's code for this bank version and
        // customer.
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID());
        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        // bizSeqID carries the bank batch id, while logBizSeqID below carries the client batch id
        // so bank logs can be linked to the main log.
        header.setBizSeqID(info.getBankBatchSeqID());
        // 用于和主日志关联
        header.setLogBizSeqID(info.getBatchSeqID());
        // logRequestSeqID is the current time in milliseconds, and requestSeqID comes from the
        // shared Sequence generator.
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("mockPayTest");
        header.setClientVersion("1.0");
        return header;
    }

    /**
     * Always true: the account number is checked for this method.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Reports the ordinary PAY business name.
     */
    public String bizName() {
        return BizName.PAY.name();
    }
}
