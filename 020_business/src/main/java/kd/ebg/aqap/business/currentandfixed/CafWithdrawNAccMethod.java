/*
 * Handles a direct withdrawal from a notice deposit. It validates the request, rejects duplicate
 * batch and detail business numbers, and requires the linked current-to-notice record. When a
 * notifyId is given, it also requires the notice-establishment record with an equal amount.
 * executeClientRequest drives the flow: checkStructure, checkBatchSeqIDUnique and checkBizNo run
 * first, then transform builds CurAndFixedInfo records, which CAFUtil pre-treats, packages,
 * inserts and dispatches asynchronously. convert reshapes the stored-record response into the
 * withdrawal response type. The two mappingCurrency overloads translate currency codes to ISO
 * codes on the way in and back to business codes on the way out.
 */
package kd.ebg.aqap.business.currentandfixed;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.currentandfixed.cache.CacheCafStorage;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.business.payment.utils.CheckUtil;
import kd.ebg.aqap.business.currentandfixed.util.CurAndFixedConvert;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedRespDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedExRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedExResponse;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedReqBody;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedRespBody;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.WithdrawFromNAccReqDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.WithdrawFromNAccRespDetail;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class CafWithdrawNAccMethod implements EBServiceMethod<CurrentAndFixedExRequest, CurrentAndFixedExResponse> {

    /**
     * 日志输出对象
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(CafWithdrawNAccMethod.class);

    /**
     * Replaces each request detail's currency in place with its ISO mapping and returns the same
     * request object; one currencyMap is shared by every lookup in this call. Body and details are
     * read without null checks, so both must be present.
     */
    @Override
    public CurrentAndFixedExRequest mappingCurrency(CurrentAndFixedExRequest request) {
        List<WithdrawFromNAccReqDetail> list = request.getBody().getDetails();
        Map<String, String> currencyMap = new HashMap<>(16);
        list.stream().forEach(item -> {
            String currency = item.getCurrency();
            currency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(currency, currencyMap);
            item.setCurrency(currency);
        });
        return request;
    }

    /**
     * Reverse of the request mapping: each response detail's currency becomes the business-side
     * code. A null body, or a null or empty detail list, returns the response unchanged.
     */
    @Override
    public CurrentAndFixedExResponse mappingCurrency(CurrentAndFixedExResponse response) {
        if (response.getBody() != null) {
            List<WithdrawFromNAccRespDetail> list = response.getBody().getDetails();
            Map<String, String> currencyMap = new HashMap<>(16);
            if (CollectionUtil.isNotEmpty(list)) {
                list.stream().forEach(item -> {
                    String currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getCurrency
                            (), currencyMap);
                    item.setCurrency(currency);
                });
            }
        }
        return response;
    }


    /**
     * Only IllegalArgumentException and EBDuplicateException from the prechecks are translated,
     * into preCheckException and duplicateException respectively. Checks after the try block throw
     * their Preconditions exceptions as they are.
     */
    @Override
    public CurrentAndFixedExResponse executeClientRequest(CurrentAndFixedExRequest currentAndFixedExRequest,
                                                          EBContext ebContext) throws MalformedURLException {

        String bankVersionID = ebContext.getBankVersionID();
        // The business MDC is cleared before it is initialised, so log lines for this request do
        // not carry keys left on the thread by an earlier call.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");

        // Starts as "" because it is assigned inside the try block but is needed afterwards for
        // the cache key and the duplicate log line.
        String batchSeqID = "";
        try {
            checkStructure(currentAndFixedExRequest);
            batchSeqID = currentAndFixedExRequest.getBody().getBatchSeqId();
            checkBatchSeqIDUnique(batchSeqID);
            checkBizNo(currentAndFixedExRequest);
        } catch (IllegalArgumentException e) {
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        } catch (EBDuplicateException e) {
            throw EBExceiptionUtil.duplicateException(e.getMessage(), e);
        }

        CurAndFixedService service = CurAndFixedService.getInstance();
        List<WithdrawFromNAccReqDetail> details = currentAndFixedExRequest.getBody().getDetails();
        // Only the first detail's reqNbr and notifyId drive the linked-record checks, so every
        // detail of a multi-detail request is validated against detail 0. An empty details list
        // fails here with IndexOutOfBoundsException, since checkStructure only rejects null.
        WithdrawFromNAccReqDetail d = details.get(0);

        /*
         * 检查关联记录是否存在
         */
        String reqNbr = d.getReqNbr();
        String notifyId = d.getNotifyId();
        Preconditions.checkArgument(!StringUtils.isEmpty(reqNbr), ResManager.loadKDString("reqNbr不能为空。",
                "CafWithdrawNAccMethod_0", "ebg-aqap-business", new Object[0]));

        // The context's bank version is written onto the request header, which is later handed to
        // the asynchronous request as its header.
        currentAndFixedExRequest.getHeader().setBankVersion(bankVersionID);

        List<CurAndFixedInfo> curAndFixedInfos = transform(details, currentAndFixedExRequest);
        /*
         * 检查参数的正确性
         */
        CurAndFixedInfo c = curAndFixedInfos.get(0);
        // Exactly one current-to-notice record with this reqNbr must exist; finding none or
        // several fails the request.
        List<CurAndFixedInfo> pre = service.findByReqNbr(reqNbr, CurAndFixedBizType.CURRENT_TO_NOTICE.getName());
        Preconditions.checkArgument(pre.size() == 1, ResManager.loadKDString("未查询到关联的活转通知记录。",
                "CafWithdrawNAccMethod_1", "ebg-aqap-business", new Object[0]));
        // With a notifyId, exactly one notice-establishment record is also required, and its
        // amount must equal the withdrawal amount. compareTo ignores scale, so "100" and "100.00"
        // are accepted as equal.
        if (!StringUtils.isEmpty(notifyId)) {
            List<CurAndFixedInfo> notiiInfos = service.findByReqNbr(reqNbr, CurAndFixedBizType.NOTICE_TO_CURRENT
                    .getName());
            Preconditions.checkArgument(notiiInfos.size() == 1, ResManager.loadKDString("未查询到关联的建立通知记录。",
                    "CafWithdrawNAccMethod_2", "ebg-aqap-business", new Object[0]));
            CurAndFixedInfo notiiInfo = notiiInfos.get(0);
            BigDecimal nottiAmt = new BigDecimal(notiiInfo.getAmount());
            BigDecimal wzDrawAmt = new BigDecimal(c.getAmount());
            Preconditions.checkArgument(nottiAmt.compareTo(wzDrawAmt) == 0,
                    ResManager.loadKDString("直接支取的金额与通知建立时请求的金额不一致。",
                            "CafWithdrawNAccMethod_3", "ebg-aqap-business", new Object[0]));
        }
        // The fixed account bank name and number come from the linked current-to-notice record and
        // overwrite the values built from the request, but only on the first record.
        CurAndFixedInfo p = pre.get(0);
        c.setFixedAcntBankNo(p.getFixedAcntBankNo());
        c.setFixedAcntBank(p.getFixedAcntBank());
        CAFUtil.preTreatment(curAndFixedInfos, bankVersionID);
        Set<List<CurAndFixedInfo>> set = CAFUtil.packageCaf(curAndFixedInfos);
        // Key is customId + "_" + batchSeqID, e.g. "C1_B9". When checkRepeat returns false, the
        // records are inserted, dispatched and the key is released. When it returns true, the
        // method only logs and still returns a response built from the unsaved records.
        String key = currentAndFixedExRequest.getHeader().getCustomId() + "_" + batchSeqID;
        if (!CacheCafStorage.checkRepeat(key)) {
            CAFUtil.insertAll(curAndFixedInfos);
            CurrentAndFixedRequest r = new CurrentAndFixedRequest();
            r.setHeader(currentAndFixedExRequest.getHeader());
            CAFUtil.async(set, r);
            CacheCafStorage.release(key);
        } else {
            logger.error("接口请求出现重复，业务批次号： ", batchSeqID);
        }
        // The response is built from the in-memory records, so it reports their PACKAGED state
        // rather than any bank result. The request header's currency is copied onto the response
        // header afterwards.
        CurrentAndFixedResponse currentAndFixedResponse = CurAndFixedConvert.convert(curAndFixedInfos,
                currentAndFixedExRequest.getHeader().getCurrency());
        currentAndFixedResponse.getHeader().setCurrency(currentAndFixedExRequest.getHeader().getCurrency());

        return convert(currentAndFixedResponse);

    }


    /**
     * Copies the header, then maps each generic detail field by field into a
     * WithdrawFromNAccRespDetail, keeping the original order. Detail fields not copied here are
     * absent from the result, and the response body must be non-null.
     */
    public static CurrentAndFixedExResponse convert(CurrentAndFixedResponse response) {
        CurrentAndFixedExResponse res = new CurrentAndFixedExResponse();
        res.setHeader(response.getHeader());
        List<CurAndFixedRespDetail> details = response.getBody().getDetails();
        CurrentAndFixedRespBody body = new CurrentAndFixedRespBody();
        List<WithdrawFromNAccRespDetail> lists = new ArrayList(1);
        body.setDetails(lists);
        for (CurAndFixedRespDetail detail : details) {
            WithdrawFromNAccRespDetail wfar = new WithdrawFromNAccRespDetail();
            wfar.setAccNo(detail.getAccNo());
            wfar.setAccName(detail.getAccName());
            wfar.setFixedAccNo(detail.getFixedAccNo());
            wfar.setAcntBank(detail.getAcntBank());
            wfar.setAcntBankNo(detail.getAcntBankNo());
            wfar.setFixedAccName(detail.getFixedAccName());
            wfar.setFixedAcntBank(detail.getFixedAcntBank());
            wfar.setFixedAcntBankNo(detail.getFixedAcntBankNo());
            wfar.setCurrency(detail.getCurrency());
            wfar.setTranDate(detail.getTranDate());
            wfar.setEndIntDate(detail.getEndIntDate());
            wfar.setEndDate(detail.getEndDate());
            wfar.setRate(detail.getRate());
            wfar.setFixTaxInt(detail.getFixTaxInt());
            wfar.setFixActInt(detail.getFixActInt());
            wfar.setStatus(detail.getStatus());
            wfar.setStatusMsg(detail.getStatusMsg());
            wfar.setBankStatus(detail.getBankStatus());
            wfar.setBankStatusMsg(detail.getBankStatusMsg());
            wfar.setAccBal(detail.getAccBal());
            wfar.setAmount(detail.getAmount());
            wfar.setDetailSeqID(detail.getDetailSeqID());
            lists.add(wfar);
        }
        res.setBody(body);
        return res;
    }


    /**
     * Builds one CurAndFixedInfo per detail, in order. Each detail is rejected on a blank current
     * account number, name or bank name, a null amount, or an account number that fails
     * CheckUtil.checkNumber. Fixed-account fields are copied without checks. Fields with no value
     * yet are set to "" rather than left null.
     */
    private List<CurAndFixedInfo> transform(List<WithdrawFromNAccReqDetail> details,
                                            CurrentAndFixedExRequest request) {
        List<CurAndFixedInfo> lists = new ArrayList(1);
        EBHeader header = request.getHeader();
        String bankVersion = header.getBankVersion();
        CurrentAndFixedReqBody body = request.getBody();
        // The bank login id is read from the thread's current EBContext, not from the context
        // passed to executeClientRequest.
        EBContext context = EBContext.getContext();
        for (WithdrawFromNAccReqDetail detail : details) {
            CurAndFixedInfo curAndFixedInfo = new CurAndFixedInfo();
            String accNo = detail.getAccNo();
            String accName = detail.getAccName();
            String acntBank = detail.getAcntBank();
            String fixedAccNo = detail.getFixedAccNo();
            String fixedAccName = detail.getFixedAccName();
            String fixedAcntBank = detail.getFixedAcntBank();
            String amount = detail.getAmount();
            Preconditions.checkArgument(StrUtil.isNotBlank(accNo), ResManager.loadKDString("活期账号不能为空。",
                    "CafWithdrawNAccMethod_10", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(StrUtil.isNotBlank(accName), ResManager.loadKDString("活期账号户名不能为空。",
                    "CafWithdrawNAccMethod_11", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(StrUtil.isNotBlank(acntBank), ResManager.loadKDString("活期账号行名不能为空。",
                    "CafWithdrawNAccMethod_12", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(amount), ResManager.loadKDString("金额不能为空",
                    "CafWithdrawNAccMethod_4", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(CheckUtil.checkNumber(accNo), String.format(ResManager.loadKDString(
                    "活期账号包含非法字符。%s。", "CafWithdrawNAccMethod_13", "ebg-aqap-business", new Object[0]), accNo));
            // The amount is normalised through CheckUtil.checkBigDecimal, and its toString form is
            // what gets stored and later compared in executeClientRequest.
            curAndFixedInfo.setAmount(CheckUtil.checkBigDecimal(detail.getAmount(),
                    ResManager.loadKDString("请求中的金额", "CafWithdrawNAccMethod_6",
                            "ebg-aqap-business", new Object[0])).toString());
            curAndFixedInfo.setErrorMsg("");
            curAndFixedInfo.setBackErrorMsg("");
            curAndFixedInfo.setBankMsg("");
            curAndFixedInfo.setCustomId(header.getCustomId());
            curAndFixedInfo.setBatchSeqId(body.getBatchSeqId());

            curAndFixedInfo.setDetailBizNo(detail.getDetailBizNo());
            curAndFixedInfo.setDetailSeqId(detail.getDetailSeqID());
            curAndFixedInfo.setAccNo(detail.getAccNo());
            curAndFixedInfo.setAccName(detail.getAccName());
            curAndFixedInfo.setAcntBank(detail.getAcntBank());
            curAndFixedInfo.setAcntBankNo(detail.getAcntBankNo());
            curAndFixedInfo.setFixedAccNo(detail.getFixedAccNo());
            curAndFixedInfo.setFixedAccName(detail.getFixedAccName());
            curAndFixedInfo.setFixedAcntBank(detail.getFixedAcntBank());
            curAndFixedInfo.setFixedAcntBankNo(detail.getFixedAcntBankNo());
            curAndFixedInfo.setCurrency(CurrencyUtils.convert2Bank(detail.getCurrency()));
            //账户余额,可用余额，非必输。
            curAndFixedInfo.setAccBal("");
            if (!StringUtils.isEmpty(detail.getNotifyId())) {
                curAndFixedInfo.setNotifyId(detail.getNotifyId());
            }
            // "1" matches the back_bank_status = '1' condition in checkBizNo, so a stored record
            // with this detailBizNo makes later requests reusing that number fail as duplicates.
            curAndFixedInfo.setBackBankStatus("1");
            curAndFixedInfo.setBankVersion("");
            curAndFixedInfo.setBankLoginId(context.getBankLoginID());
            curAndFixedInfo.setSubBizType(header.getSubBizType());
            curAndFixedInfo.setOpenDate("");
            curAndFixedInfo.setCloseDate("");
            curAndFixedInfo.setRateDate("");
            curAndFixedInfo.setEndIntDate("");
            curAndFixedInfo.setEndDate("");
            curAndFixedInfo.setExpireOp("");
            curAndFixedInfo.setRate("");
            curAndFixedInfo.setFixInt("");
            curAndFixedInfo.setFixTaxInt("");
            curAndFixedInfo.setFixActInt("");
            curAndFixedInfo.setCloseInt("");

            // The numeric status is stored together with the PACKAGED state's Chinese and English
            // names.
            curAndFixedInfo.setStatus(7);
            curAndFixedInfo.setStatusMsg(CurAndFixedState.PACKAGED.getCnName());
            curAndFixedInfo.setStatusName(CurAndFixedState.PACKAGED.getEnName());
            curAndFixedInfo.setBankStatus("");
            curAndFixedInfo.setBankStatusMsg("");
            // tranDate and tranTime come from separate now() calls, so they can differ slightly.
            curAndFixedInfo.setTranDate(LocalDateTime.now());
            curAndFixedInfo.setTranTime(LocalDateTime.now());
            curAndFixedInfo.setPriceNo("");
            // 关联通知时必输
            curAndFixedInfo.setReqNbr(detail.getReqNbr());
            String currency = detail.getCurrency();
            curAndFixedInfo.setCurrency(CurrencyUtils.convert2Bank(currency));
            lists.add(curAndFixedInfo);
        }
        return lists;
    }

    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return null;
    }

    /**
     * Checks request, header, body and details in that order; the first missing one throws
     * IllegalArgumentException with a localized message. A present but empty details list passes.
     */
    private void checkStructure(CurrentAndFixedExRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("请求对象不能为空。",
                "CafWithdrawNAccMethod_14", "ebg-aqap-business", new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), ResManager.loadKDString("请求头不能为空。",
                    "CafWithdrawNAccMethod_15", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), ResManager.loadKDString("请求 body 不能为空。",
                    "CafWithdrawNAccMethod_16", "ebg-aqap-business", new Object[0]));
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()),
                        ResManager.loadKDString("明细不能为空",
                                "CafWithdrawNAccMethod_7", "ebg-aqap-business", new Object[0]));
            }
        }
    }

    /**
     * A blank batch number throws IllegalArgumentException. A batch number already stored makes
     * checkState throw IllegalStateException.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID),
                ResManager.loadKDString("批次号不能为空。", "CafWithdrawNAccMethod_17", "ebg-aqap-business", new Object[0]));
        Preconditions.checkState(!CurAndFixedService.getInstance().batchSeqIDExist(batchSeqID),
                ResManager.loadKDString("batchSeqID 已经存在。",
                        "CafWithdrawNAccMethod_8", "ebg-aqap-business", new Object[0]));
    }

    /**
     * For each detail, queries bank_cafinfo for a row with the same detail_biz_no and
     * back_bank_status '1'. The first match throws a duplicate exception naming that business
     * number, so later details are not checked.
     */
    private void checkBizNo(CurrentAndFixedExRequest request) {
        List<WithdrawFromNAccReqDetail> details = request.getBody().getDetails();
        for (WithdrawFromNAccReqDetail detail : details) {
            //校验业务流水号
            QFilter filter = QFilter.of("detail_biz_no = ? and back_bank_status = '1'", detail.getDetailBizNo());
            boolean flag = QueryServiceHelper.exists("bank_cafinfo", filter.toArray());
            if (flag) {
                throw EBExceiptionUtil.duplicateException(String.format(
                        ResManager.loadKDString("业务请求疑似重复被拦截，已存在业务完成或在途的业务号[%s]。",
                                "CafWithdrawNAccMethod_18", "ebg-aqap-business", new Object[0]), detail.getDetailBizNo()));
            }
        }
    }

}
