/*
 * Accepts an overseas payment request, converts it into the common payment form and runs the
 * shared pre-checks plus the overseas-specific ones. It then saves attachment records, stores the
 * valid payments and hands the packaged batches to PaymentUtil.async. The two mappingCurrency
 * methods convert the four currency fields of every detail. The request direction maps to ISO
 * codes, and the response direction maps them back to business codes. Any exception in the check
 * stage is rethrown as a pre-check or duplicate failure before attachments or payments are stored.
 * Storage happens in a fixed order: attachments first, then payments, then the async hand-off.
 */
package kd.ebg.aqap.business.payment;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.file.atomic.IUpload;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.duplication.DuplicationPaymentChecker;
import kd.ebg.aqap.business.payment.exception.InvalidPaymentResult;
import kd.ebg.aqap.business.payment.intercept.PayControlManager;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.OverseaPaymentConvertUtil;
import kd.ebg.aqap.business.payment.utils.PaymentConvert;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayDetail;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.PayAttachmentService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class OverseaPayMethod implements EBServiceMethod<OverseaPayRequest, OverseaPayResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaPayMethod.class);

    /**
     * Rewrites the request's details in place and returns the same request. One currencyMap is
     * passed to each lookup for the payment, fee, exchange and proxy-fee currencies of every
     * detail in this call. The body and its details must be non-null here.
     */
    @Override
    public OverseaPayRequest mappingCurrency(OverseaPayRequest request){
        List<OverseaPayDetail> list = request.getBody().getDetails();
        Map<String, String> currencyMap = new HashMap<>(16);
        list.stream().forEach(item -> {
            // 付款币种
            String currency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(item.getPayCurrency(), currencyMap);
            item.setPayCurrency(currency);
            // 手续费币种
            currency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(item.getPayerFeeCurrency(), currencyMap);
            item.setPayerFeeCurrency(currency);
            // 兑换币种
            currency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(item.getExchangeCurrency(), currencyMap);
            item.setExchangeCurrency(currency);
            // 代理费币种
            currency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(item.getProxyFeeCurrency(), currencyMap);
            item.setProxyFeeCurrency(currency);
        });
        return request;
    }

    /**
     * Mirrors the request mapping but uses getBizMappingCurrency. A response without a body is
     * returned unchanged; a body's details list must be non-null.
     */
    @Override
    public OverseaPayResponse mappingCurrency(OverseaPayResponse response) {
        if (response.getBody() != null) {
            List<OverseaPayDetail> list = response.getBody().getDetails();
            Map<String, String> currencyMap = new HashMap<>(16);
            list.stream().forEach(item -> {
                // 付款币种
                String currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getPayCurrency(), currencyMap);
                item.setPayCurrency(currency);
                // 手续费币种
                currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getPayerFeeCurrency(), currencyMap);
                item.setPayerFeeCurrency(currency);
                // 兑换币种
                currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getExchangeCurrency(), currencyMap);
                item.setExchangeCurrency(currency);
                // 代理费币种
                currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getProxyFeeCurrency(), currencyMap);
                item.setProxyFeeCurrency(currency);
            });
        }
        return response;
    }

    /**
     * The check order matters: the batch id and bizNo are checked on the raw overseas request
     * before it is converted. Duplication, routing, pre-treatment, business checks and
     * interception all run on the converted PaymentInfo list.
     */
    @Override
    public OverseaPayResponse executeClientRequest(OverseaPayRequest request, EBContext context) {
        //统一判单
        AccessUtils.checkPaymentAllowed(context);

        // 第一步： 标准前置和费控
        boolean isBatchRollBack = PaymentUtil.isBatchPayRollBack(request);
        // paymentResult collects per-payment rejections from the checks below; its rollback flag
        // is fixed here from the request.
        InvalidPaymentResult paymentResult = new InvalidPaymentResult(isBatchRollBack);
        List<PaymentInfo> paymentInfos;
        List<PaymentInfo> validPaymentInfos;
        Set<List<PaymentInfo>> set;
        try {
            //校验结构
            checkStructure(request);

            //批次号是否存在
            String batchSeqID = request.getBody().getBatchSeqID();
            // Rejects a blank batch id and any batch id already stored by PaymentInfoService.
            checkBatchSeqIDUnique(batchSeqID);

            //检查违法字符
            PaymentUtil.checkExplanationSpecialCharPool(request, paymentResult);

            //bizNo唯一检查
            PaymentUtil.checkBizNO(request);

            // The overseas request is converted to a generic PayRequest so the shared
            // PaymentConvert conversion can be reused.
            PayRequest payRequest = OverseaPaymentConvertUtil.getPayRequest(request);

            //转换成付款对象
            paymentInfos = PaymentConvert.convertPay(payRequest);

            //检查每笔付款是否出错或者重复
            PaymentUtil.checkInvalidPayments(paymentInfos, paymentResult);

            //补全境外付款明细
            OverseaPaymentConvertUtil.complementOverseaPayDetail(paymentInfos, request, paymentResult);

            //检查重复付款
            DuplicationPaymentChecker.checkPaymentDuplication(paymentInfos, paymentResult);

            // 设置路由和优先级
            PaymentUtil.payRouteTrace(paymentInfos);
            PaymentUtil.payPriority(paymentInfos);

            //现金管理前置批量逐笔预处理
            PaymentUtil.preTreatment(paymentInfos, paymentResult);

            //执行业务检查
            PaymentUtil.execCheck(paymentInfos, paymentResult);

            //付款拦截
            PayControlManager.checkPaymentInfos(paymentInfos);

            //去除校验不通过的付款单
            validPaymentInfos = paymentResult.getValidPaymentInfoList(paymentInfos);
            //通过标准前置和费控才发下去
            set = PaymentUtil.packagePay(validPaymentInfos);

            //统计金额更正
            PaymentUtil.recountTotalAmount(set);
        } catch (IllegalArgumentException | EBServiceException e) {
            // IllegalArgumentException from the Preconditions checks is reported as a pre-check
            // failure.
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        } catch (EBDuplicateException e) {
            // Duplicate errors keep their own exception type.
            throw EBExceiptionUtil.duplicateException(e.getMessage(), e);
        } catch (Exception e) {
            // This also catches the IllegalStateException from checkBatchSeqIDUnique, so an
            // existing batch id is reported as a pre-check failure too.
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        }

        //处理付款附件
        this.handlePayAttachment(validPaymentInfos);

        //落库
        PaymentUtil.insertPay(validPaymentInfos);

        // async receives the packaged batches; the response is still built from the full converted
        // list.
        PaymentUtil.async(set, request);
        return OverseaPaymentConvertUtil.convert2OverseaPaymentResponse(paymentInfos, request);
    }

    /**
     * Handles each payment whose fileList is non-empty. fileList is treated as semicolon-separated
     * URLs, and each URL becomes one attachment record in INITIAL state. If no upload
     * implementation exists for the payment's bank version, getImpl throws EBPreCheckException.
     * That payment is then skipped with an info log, and the other payments are still handled.
     * Records are saved separately for each payment.
     */
    private void handlePayAttachment(List<PaymentInfo> validPaymentInfos) {
        for (int i = 0; i < validPaymentInfos.size(); i++) {
            // A new list is made for each payment; its capacity comes from the number of payments,
            // not files, and only affects sizing.
            List<PayAttachment> attachments = new ArrayList<PayAttachment>(validPaymentInfos.size());
            PaymentInfo paymentInfo = validPaymentInfos.get(i);
            String fileList = paymentInfo.getFileList();
            if (StringUtils.isNotEmpty(fileList)) {
                IUpload iUpload = null;
                try {
                    // 获取上传附件实现类
                    PayAttachment temp = new PayAttachment();
                    iUpload = BankBundleManager.getInstance().getImpl(paymentInfo.getBankVersionID(), IUpload.class, temp);
                } catch (EBPreCheckException e) {
                    logger.info(e.getMessage());
                    continue;
                }

                // 只保存附件列表
                String[] fileLists = fileList.split(";");
                for (String fileUrl : fileLists) {
                    PayAttachment payAttachment = new PayAttachment();
                    payAttachment.setCustomID(paymentInfo.getCustomID());
                    payAttachment.setBankVersionID(paymentInfo.getBankVersionID());
                    payAttachment.setBankLoginID(paymentInfo.getBankLoginID());
                    payAttachment.setBankBatchSeqID(paymentInfo.getBankBatchSeqID());
                    payAttachment.setBankDetailSeqID(paymentInfo.getBankDetailSeqID());
                    try {
                        // UTF-8 is a charset every Java platform must support, so this exception
                        // is not expected in practice.
                        fileUrl = URLDecoder.decode(fileUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // ignore
                    }
                    payAttachment.setDownloadUrl(fileUrl);
                    // The file path is everything after the last "path=/". For example,
                    // "...?path=/a/b/c.pdf" gives "a/b/c.pdf" and the file name "c.pdf". If
                    // "path=/" is absent, lastIndexOf gives -1, so only the first five characters
                    // are dropped.
                    String path = fileUrl.substring(fileUrl.lastIndexOf("path=/") + 6);
                    payAttachment.setFilePath(path);
                    payAttachment.setFileName(path.substring(path.lastIndexOf("/") + 1));
                    // New records start in INITIAL state, with its id, English name and Chinese
                    // name stored together.
                    payAttachment.setStatus(AttachmentState.INITIAL.getId());
                    payAttachment.setStatusName(AttachmentState.INITIAL.getEnName());
                    payAttachment.setStatusMsg(AttachmentState.INITIAL.getCnName());
                    payAttachment.setEnable(Integer.parseInt("1"));
                    // The upload implementation's class name is stored on each record, and the
                    // query implementation is left empty.
                    payAttachment.setImplClassName(iUpload.getClass().getName());
                    payAttachment.setQueryImplClassName("");
                    payAttachment.setInsertTime(LocalDateTime.now());
                    payAttachment.setUpdateTime(LocalDateTime.now());
                    attachments.add(payAttachment);
                }
            }
            // Payments with no file URLs produce an empty list, so nothing is saved for them.
            if (attachments.size() > 0) {
                PayAttachmentService attachmentService = SpringContextUtil.getBean(PayAttachmentService.class);
                attachmentService.saveAttachments(attachments);
            }
        }

    }

    /**
     * @return true , 一定校验accNo字段
     */
    public boolean needCheckAccNo() {
        // Always true: the account number is checked for overseas payments.
        return true;
    }

    public String bizName() {
        // Reports the OVERSEAPAY business name, separate from ordinary PAY.
        return BizName.OVERSEAPAY.name();
    }

    /**
     * Checks the request, header, body and details in that order; the first null throws
     * IllegalArgumentException with a localised message.
     */
    private void checkStructure(OverseaPayRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()),
                        ResManager.loadKDString("付款明细不能为空。","OverseaPayMethod_0", "ebg-aqap-business",new Object[0] ));
            }
        }
    }

    /**
     * A blank id fails checkArgument with IllegalArgumentException. An id already stored fails
     * checkState with IllegalStateException.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), MultiLang.getBatchNotEmptyTip());
        Preconditions.checkState(!PaymentInfoService.getInstance().batchSeqIDExist(batchSeqID), ResManager.loadKDString("batchSeqID 已经存在。", "OverseaPayMethod_1","ebg-aqap-business",new Object[0]));
    }

}
