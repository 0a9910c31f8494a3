/*
 * Handles a request to move funds between current, fixed and notice deposits. executeClientRequest
 * first validates the request, the batch id and the detail business numbers. It then turns the sub
 * business type into a code and converts the request into CurAndFixedInfo records. For codes 1 and
 * 3 it copies account data from an earlier linked business onto the first record. The records are
 * preprocessed and grouped, then saved and submitted asynchronously under a customer-and-batch key
 * held in CacheCafStorage. The response is built from the same records, and the two
 * mappingCurrency overloads translate currencies to ISO codes inbound and back to business codes
 * outbound.
 */
package kd.ebg.aqap.business.currentandfixed;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.cache.CacheCafStorage;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.business.currentandfixed.util.CurAndFixedConvert;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedReqDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedRespDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class CurrentAndFixedMethod implements EBServiceMethod<CurrentAndFixedRequest, CurrentAndFixedResponse> {

    private static final String EBG_AQAP_BUSINESS = "ebg-aqap-business";

    EBGLogger logger = EBGLogger.getInstance().getLogger(CurrentAndFixedMethod.class);

    @Override
    public CurrentAndFixedRequest mappingCurrency(CurrentAndFixedRequest request) {
        List<CurAndFixedReqDetail> list = request.getBody().getDetails();
        Map<String, String> currencyMap = new HashMap<>(16);
        list.stream().forEach(item -> {
            String currency = item.getCurrency();
            currency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(currency, currencyMap);
            item.setCurrency(currency);
        });
        return request;
    }

    @Override
    public CurrentAndFixedResponse mappingCurrency(CurrentAndFixedResponse response) {
        if (response.getBody() != null) {
            List<CurAndFixedRespDetail> list = response.getBody().getDetails();
            Map<String, String> currencyMap = new HashMap<>(16);
            if (CollectionUtil.isNotEmpty(list)) {
                list.stream().forEach(item -> {
                    String currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getCurrency(), currencyMap);
                    item.setCurrency(currency);
                });
            }
        }
        return response;
    }

    @Override
    public CurrentAndFixedResponse executeClientRequest(CurrentAndFixedRequest currentAndFixedRequest, EBContext ebContext) throws MalformedURLException {
        String bankVersionID = ebContext.getBankVersionID();
        // Resets the logging MDC and tags the thread as business processing, so this request's log
        // lines carry that context.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");
        String batchSeqID = "";
        // Order matters: checkStructure must pass before getBody() is read for the batch id. Guava
        // argument failures become pre-check exceptions, and EBDuplicateException becomes a
        // duplicate exception.
        try {
            checkStructure(currentAndFixedRequest);
            batchSeqID = currentAndFixedRequest.getBody().getBatchSeqId();
            checkBatchSeqIDUnique(batchSeqID);
            checkBizNo(currentAndFixedRequest);
        } catch (IllegalArgumentException e) {
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        } catch (EBDuplicateException e) {
            throw EBExceiptionUtil.duplicateException(e.getMessage(), e);
        }
        String bizType = currentAndFixedRequest.getHeader().getSubBizType();
        // Any code other than "-1" proceeds. "-1" falls through to the pre-check exception at the
        // end, which lists the four accepted sub business type names.
        String code = CurAndFixedBizType.findByName(bizType).getCode();

        BankHeader header = new BankHeader();
        header.setBankVersionID(bankVersionID);
        header.setBankCurrency(currentAndFixedRequest.getHeader().getCurrency());
        CurAndFixedService service = CurAndFixedService.getInstance();

        // Stamps the context's bank version onto the request header before conversion.
        currentAndFixedRequest.getHeader().setBankVersion(bankVersionID);

        if (!"-1".equalsIgnoreCase(code)) {
            BankCurAndFixedRequest bankCurAndFixedRequest = CurAndFixedConvert.convert(currentAndFixedRequest);
            List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
            // codes 1 and 3 need the linked earlier business (by process instance number) to have succeeded
            if ("1".equalsIgnoreCase(code) || "3".equalsIgnoreCase(code)) {
                // Only the first converted record is linked. Its reqNbr must be non-empty, and it
                // is looked up under the CURRENT_TO_FIXED name for code 1 and CURRENT_TO_NOTICE
                // for code 3.
                CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
                String reqNbr = curAndFixedInfo.getReqNbr();
                Preconditions.checkArgument(StringUtils.isNotEmpty(reqNbr), ResManager.loadKDString("缺失流程实例号。", "CurrentAndFixedMethod_12", EBG_AQAP_BUSINESS, new Object[0]));
                String msg0 = String.format(ResManager.loadKDString("查询关联的%s业务出错。", "CurrentAndFixedMethod_13", EBG_AQAP_BUSINESS, new Object[0]), ("1".equalsIgnoreCase(code)) ? ResManager.loadKDString("活转定", "CurrentAndFixedMethod_14", EBG_AQAP_BUSINESS, new Object[0]) : ResManager.loadKDString("活转通知", "CurrentAndFixedMethod_15", EBG_AQAP_BUSINESS, new Object[0]));
                String msg1 = String.format(ResManager.loadKDString("查询关联的%s业务非成功状态。", "CurrentAndFixedMethod_16", EBG_AQAP_BUSINESS, new Object[0]), ("1".equalsIgnoreCase(code)) ? ResManager.loadKDString("活转定", "CurrentAndFixedMethod_14", EBG_AQAP_BUSINESS, new Object[0]) : ResManager.loadKDString("活转通知", "CurrentAndFixedMethod_15", EBG_AQAP_BUSINESS, new Object[0]));
                List<CurAndFixedInfo> byFixedAndCurAccNo;
                if ("1".equalsIgnoreCase(code)) {
                    byFixedAndCurAccNo = service.findByReqNbr(reqNbr, CurAndFixedBizType.CURRENT_TO_FIXED.getName());
                } else {
                    byFixedAndCurAccNo = service.findByReqNbr(reqNbr, CurAndFixedBizType.CURRENT_TO_NOTICE.getName());
                }
                // Exactly one linked record must be found, and it must have SUCCESS status. Zero
                // or several matches fail with msg0, and a non-success status fails with msg1.
                // These IllegalArgumentExceptions are raised outside the validation try, so they
                // are not converted to pre-check exceptions here.
                Preconditions.checkArgument(byFixedAndCurAccNo.size() == 1, msg0);
                CurAndFixedInfo info = byFixedAndCurAccNo.get(0);
                Preconditions.checkArgument(info.getStatus() == CurAndFixedState.SUCCESS.getId(), msg1);
                // Carries the linked business's fixed account name and bank number onto the new
                // record.
                curAndFixedInfo.setFixedAccName(info.getFixedAccName());
                curAndFixedInfo.setFixedAcntBankNo(info.getFixedAcntBankNo());
            }

            // Preprocessing runs before grouping, so the groups see the prepared records.
            CAFUtil.preTreatment(cafInfos, bankVersionID);
            Set<List<CurAndFixedInfo>> set = CAFUtil.packageCaf(cafInfos);
            // The key joins custom id and batch id with an underscore; for example, customer C1
            // and batch B9 give "C1_B9".
            String key = currentAndFixedRequest.getHeader().getCustomId() + "_" + batchSeqID;
            // When checkRepeat returns false, the records are inserted before the async submission
            // starts, then the key is released. When it returns true, the request is only logged,
            // yet a response is still built from records this call did not insert.
            if (!CacheCafStorage.checkRepeat(key)) {
                CAFUtil.insertAll(cafInfos);
                CAFUtil.async(set, currentAndFixedRequest);
                CacheCafStorage.release(key);
            } else {
                logger.error("当前理财接口请求出现重复，业务批次号： {}", batchSeqID);
            }
            // Response details come from the record list, and the request's header currency is set
            // again on the response header.
            CurrentAndFixedResponse currentAndFixedResponse = CurAndFixedConvert.convert(cafInfos, currentAndFixedRequest.getHeader().getCurrency());
            currentAndFixedResponse.getHeader().setCurrency(currentAndFixedRequest.getHeader().getCurrency());
            return currentAndFixedResponse;
        }
        throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("请求的subBizType有误，应为currentToFixed、fixedToCurrent、currentToNotice、noticeToCurrent中的一种。", "CurrentAndFixedMethod_2", EBG_AQAP_BUSINESS, new Object[0]));
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "CurrentAndFixed";
    }

    /**
     * Checks request, header, body and detail list for null in that order. Each failure throws
     * IllegalArgumentException with its own message before the next getter runs.
     */
    private void checkStructure(CurrentAndFixedRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("请求对象不能为空。", "CurrentAndFixedMethod_7", EBG_AQAP_BUSINESS, new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), ResManager.loadKDString("请求头不能为空。", "CurrentAndFixedMethod_8", EBG_AQAP_BUSINESS, new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), ResManager.loadKDString("请求 body 不能为空。", "CurrentAndFixedMethod_9", EBG_AQAP_BUSINESS, new Object[0]));
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("明细不能为空", "CurrentAndFixedMethod_3", EBG_AQAP_BUSINESS, new Object[0]));
            }
        }
    }

    /**
     * A blank batch id fails checkArgument. An id that CurAndFixedService already knows fails
     * checkState.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("批次号不能为空。", "CurrentAndFixedMethod_10", EBG_AQAP_BUSINESS, new Object[0]));

        Preconditions.checkState(!CurAndFixedService.getInstance().batchSeqIDExist(batchSeqID), ResManager.loadKDString("batchSeqID 已经存在。", "CurrentAndFixedMethod_4", EBG_AQAP_BUSINESS, new Object[0]));
    }

    /**
     * Rejects the whole request on the first detail whose business number already has a
     * bank_cafinfo row with back_bank_status '1'. Rows with other statuses do not block that
     * number.
     */
    private void checkBizNo(CurrentAndFixedRequest request) {
        List<CurAndFixedReqDetail> details = request.getBody().getDetails();
        for (CurAndFixedReqDetail detail : details) {
            QFilter filter = QFilter.of("detail_biz_no = ? and back_bank_status = '1'", new Object[]{detail.getDetailBizNo()});
            boolean flag = QueryServiceHelper.exists("bank_cafinfo", filter.toArray());
            if (flag) {
                throw EBExceiptionUtil.duplicateException(String.format(ResManager.loadKDString("业务请求疑似重复被拦截，已存在业务完成或在途的业务号[%s]。", "CurrentAndFixedMethod_11", EBG_AQAP_BUSINESS, new Object[0]), detail.getDetailBizNo()));
            }
        }
    }

    /**
     * Fails with the missing-parameter message on the first null or empty argument; no arguments
     * means no check.
     */
    private void checkParamExist(String... param) {
        for (String str : param) {
            Preconditions.checkArgument(!StringUtils.isEmpty(str), ResManager.loadKDString("参数缺失", "CurrentAndFixedMethod_6", EBG_AQAP_BUSINESS, new Object[0]));
        }
    }
}
