/*
 * Opens letters of credit from a client batch in two phases. First it validates the request and
 * its batch sequence ID, converts the request into detail records, and preprocesses them by either
 * a codeless route or the custom path. It then groups the details into packages, saves their
 * attachments and inserts the details. The second phase hands the packages to an async step and
 * builds the response from the same detail list. Any failure in the first phase becomes a
 * pre-check exception and any failure in the second a service exception.
 */
package kd.ebg.aqap.business.credit;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.codeless.CodeLessRouteAqapUtil;
import kd.ebg.aqap.business.credit.openCredit.util.OpenCreditConvert;
import kd.ebg.aqap.business.credit.openCredit.util.OpenCreditUtil;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditRequest;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditRequestDetail;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditResponse;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.aqap.common.framework.services.OpenCreditService;
import kd.ebg.aqap.common.framework.services.PayAttachmentService;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.codeless.CodeLessRoute;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class OpenCreditMethod implements EBServiceMethod<OpenCreditRequest, OpenCreditResponse> {


    EBGLogger logger = EBGLogger.getInstance().getLogger(OpenCreditMethod.class);

    /**
     * Rewrites each detail's currency in place through the ISO currency mapping, passing one map
     * to every lookup in this request, and returns the same request object.
     */
    @Override
    public OpenCreditRequest mappingCurrency(OpenCreditRequest request) {
        List<OpenCreditRequestDetail> list = request.getBody().getDetails();
        Map<String, String> currencyMap = new HashMap<>(16);
        list.stream().forEach(item -> {
            String currency = item.getCurrency();
            currency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(currency, currencyMap);
            item.setCurrency(currency);
        });
        return request;
    }

    @Override
    public OpenCreditResponse executeClientRequest(OpenCreditRequest request, EBContext context) throws MalformedURLException {
        // Resets the logging context so that log lines from this call are tagged as business
        // processing.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");
        AccessUtils.checkQueryAllowed(context);
        // Declared before the try because the second phase reads these values after the first try
        // block ends.
        String dky = "";
        Set<List<OpenCreditDetail>> set = null;
        List<OpenCreditDetail> openCreditDetails = null;
        CodeLessRoute codeLessRoute=null;
        try {
            logger.info("数据校验开始");
            checkStructure(request);
            String batchSeqID = request.getBody().getBatchSeqId();
            // The cache key joins the custom ID and the batch ID with an underscore, e.g. custom
            // ID "C01" and batch "B7" give "C01_B7"; it is released once the async phase ends.
            dky = request.getHeader().getCustomId() + "_" + batchSeqID;
            logger.info("访问数据库");
            // Blank or already stored batch IDs are rejected here, before any record is converted
            // or written.
            checkBatchSeqIDUnique(batchSeqID);
            logger.info("数据校验完成");
            openCreditDetails = OpenCreditConvert.convertPay(request);
            String subBizType = request.getHeader().getSubBizType();
            String bankVersionId = EBContext.getContext().getBankVersionID();
             // The route is chosen by bank version and sub business type, and it decides which
             // preprocessing runs below.
             codeLessRoute = CodeLessRouteAqapUtil.getCodelessRouteCredit(bankVersionId, subBizType);
            logger.info("预处理数据");
            if (CodeLessRouteAqapUtil.isCodeless(codeLessRoute)) {
                // 走无代码的信用证插单，另一套预处理逻辑
                OpenCreditUtil.preTreatmentCodeless(openCreditDetails, codeLessRoute);
            } else {
                // 既有的信用证插单，走自定义的预处理逻辑
                OpenCreditUtil.preTreatment(openCreditDetails);
            }

            // Packaging receives the route as well, so codeless and custom details may be grouped
            // differently.
            set = OpenCreditConvert.packagePay(openCreditDetails, codeLessRoute);
            OpenCreditConvert.reloadData(set);

            // Attachments are saved before the details themselves are inserted.
            logger.info("插入数据");
            // 保存附件到单据
            handlePayAttachment(openCreditDetails);
            // 保存投送单据
            OpenCreditUtil.insertPay(openCreditDetails);
        } catch (Throwable t) {
            // Any Throwable from validation through insertion is logged and rethrown as a
            // pre-check exception carrying the original message.
            logger.error("开证异常", t);
            throw EBExceiptionUtil.preCheckException(t.getMessage(), t);
        }
        try {
            // Dispatches the packaged groups with the context's account, then converts the
            // inserted details into the client response.
            OpenCreditUtil.async(set, request, context.getAcnt());
            return OpenCreditConvert.convertToResponse(openCreditDetails, request);
        } catch (Throwable t) {
            logger.error("service异常", t);
            throw EBExceiptionUtil.serviceException(t.getMessage(), t);
        } finally {
            CachePayStorage.release(dky);
        }

    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "openCredit";
    }

    /**
     * Each check raises IllegalArgumentException with a localized message, so the first missing
     * part (request, header, body or details list) stops validation.
     */
    private void checkStructure(OpenCreditRequest request) {
        // 非空预检
        Preconditions.checkArgument(Objects.nonNull(request),
                ResManager.loadKDString("请求对象不能为空", "OpenCreditMethod_2", "ebg-aqap-business", new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()),
                    ResManager.loadKDString("请求头不能为空", "OpenCreditMethod_3", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()),
                    ResManager.loadKDString("请求 body 不能为空", "OpenCreditMethod_4", "ebg-aqap-business", new Object[0]));
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()),
                        ResManager.loadKDString("开证明细不能为空", "OpenCreditMethod_0", "ebg-aqap-business", new Object[0]));
            }
        }
    }

    /**
     * A blank ID fails checkArgument and a stored ID fails checkState; both exceptions are caught
     * by the caller and wrapped as pre-check errors.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID),
                MultiLang.getBatchNotEmptyTip());
        Preconditions.checkState(!OpenCreditService.getInstance().batchSeqIDExist(batchSeqID),
                ResManager.loadKDString("batchSeqID 已经存在。", "OpenCreditMethod_5", "ebg-aqap-business", new Object[0]));
    }

    /**
     * Builds attachment records per detail from its semicolon-separated file list and saves each
     * detail's records in one call; details with an empty list save nothing.
     */
    private void handlePayAttachment(List<OpenCreditDetail> openCreditDetails) {
        for (int i = 0; i < openCreditDetails.size(); i++) {
            List<PayAttachment> attachments = new ArrayList<>(openCreditDetails.size());
            OpenCreditDetail paymentInfo = openCreditDetails.get(i);
            String fileList = paymentInfo.getFileList();
            if (StringUtils.isNotEmpty(fileList)) {
                String[] fileLists = fileList.split(";");
                for (String fileUrl : fileLists) {
                    PayAttachment payAttachment = new PayAttachment();
                    payAttachment.setCustomID(paymentInfo.getCustomID());
                    payAttachment.setBankVersionID(paymentInfo.getBankVersionID());
                    payAttachment.setBankLoginID(paymentInfo.getBankLoginID());
                    payAttachment.setBankBatchSeqID(paymentInfo.getBankBatchSeqId()); // 从请求中获取
                    payAttachment.setBankDetailSeqID(paymentInfo.getBankDetailSeqId()); // 从请求中获取
                    try {
                        // Each entry is URL-decoded as UTF-8; if decoding throws the encoding
                        // exception, the raw entry is kept.
                        fileUrl = URLDecoder.decode(fileUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    payAttachment.setDownloadUrl(fileUrl);
                    String path = fileUrl.substring((fileUrl.lastIndexOf("path=/") + 6));
                    payAttachment.setFilePath(path);
                    payAttachment.setFileName(path.substring(path.lastIndexOf("/") + 1));
                    // New attachments start in the INITIAL state, storing its id, English name and
                    // Chinese name.
                    payAttachment.setStatus(AttachmentState.INITIAL.getId());
                    payAttachment.setStatusName(AttachmentState.INITIAL.getEnName());
                    payAttachment.setStatusMsg(AttachmentState.INITIAL.getCnName());
                    payAttachment.setEnable(Integer.parseInt("1"));
                    payAttachment.setQueryImplClassName(""); // 查询银行的Parser类名
                    payAttachment.setInsertTime(LocalDateTime.now()); // 插单时间
                    payAttachment.setUpdateTime(LocalDateTime.now());
                    attachments.add(payAttachment);
                }
            }
            // Only a detail that produced at least one attachment triggers a save.
            if (attachments.size() > 0) {
                PayAttachmentService attachmentService = SpringContextUtil.getBean(PayAttachmentService.class);
                attachmentService.saveAttachments(attachments);
            }
        }
    }
}
