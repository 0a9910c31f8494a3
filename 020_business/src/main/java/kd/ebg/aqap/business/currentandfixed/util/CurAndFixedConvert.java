/*
 * Maps between the client's current/fixed messages and CurAndFixedInfo rows. The request convert
 * checks each detail and builds PACKAGED rows, wrapped in a BankCurAndFixedRequest that has no
 * header. The list convert and convertQuery both go back through toDetails. Currency is turned
 * into a bank code on the way in and back to ISO on the way out. When the reverse mapping gives
 * nothing, a caller-given fallback is used instead.
 */
package kd.ebg.aqap.business.currentandfixed.util;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedReqDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedRespBody;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedRespDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Converts between the client's current/fixed requests and responses and the stored rows.
 */
public class CurAndFixedConvert {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * One PACKAGED row per request detail.
     */
    public static BankCurAndFixedRequest convert(CurrentAndFixedRequest request) {
        EBHeader header = request.getHeader();
        EBContext context = EBContext.getContext();
        // The list is sized to the detail count; a null body or detail list throws here before any
        // row is built.
        List<CurAndFixedInfo> infos = new ArrayList<>(request.getBody().getDetails().size());
        for (CurAndFixedReqDetail detail : request.getBody().getDetails()) {
            // The first detail with a blank account number or amount throws
            // IllegalArgumentException with the localized message, and no rows are returned. No
            // other field is checked.
            Preconditions.checkArgument(StrUtil.isNotBlank(detail.getAccNo()), ResManager.loadKDString("活期账号不能为空。",
                    "CurAndFixedConvert_0", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(StrUtil.isNotBlank(detail.getAmount()), ResManager.loadKDString("金额不能为空",
                    "CurAndFixedConvert_1", "ebg-aqap-business", new Object[0]));
            CurAndFixedInfo info = new CurAndFixedInfo();
            info.setCustomId(header.getCustomId());
            // Every row takes the batch id from the body, not from its detail.
            info.setBatchSeqId(request.getBody().getBatchSeqId());
            info.setDetailSeqId(detail.getDetailSeqID());
            info.setDetailBizNo(detail.getDetailBizNo());
            info.setAccNo(detail.getAccNo());
            info.setAccName(detail.getAccName());
            info.setAcntBank(detail.getAcntBank());
            info.setAcntBankNo(detail.getAcntBankNo());
            info.setFixedAccNo(detail.getFixedAccNo());
            info.setFixedAccName(detail.getFixedAccName());
            info.setFixedAcntBank(detail.getFixedAcntBank());
            info.setFixedAcntBankNo(detail.getFixedAcntBankNo());
            info.setAmount(detail.getAmount());
            // The incoming currency is stored as the bank's code; toDetails converts it back to
            // ISO.
            info.setCurrency(CurrencyUtils.convert2Bank(detail.getCurrency()));
            info.setReqNbr(detail.getReqNbr());
            info.setNotifyId(detail.getNotifyId());
            info.setDepositTermValue(detail.getDepositTerm());
            info.setNextDepositType(detail.getNextDepositType());
            info.setInftyp(detail.getInftyp());
            info.setSubBizType(header.getSubBizType());
            // The login comes from the current context, not from the request.
            info.setBankLoginId(context.getBankLoginID());
            // Set to the literal "1" for each new row.
            info.setBackBankStatus("1");
            info.setErrorMsg("");
            info.setBackErrorMsg("");
            info.setBankMsg("");
            // Each new row starts PACKAGED with empty bank status and messages; CAFUtil.setState
            // moves it on later.
            info.setStatus(CurAndFixedState.PACKAGED.getId());
            info.setStatusName(CurAndFixedState.PACKAGED.getEnName());
            info.setStatusMsg(CurAndFixedState.PACKAGED.getCnName());
            info.setBankStatus("");
            info.setBankStatusMsg("");
            // The two now() calls are separate, so date and time can differ slightly.
            info.setTranDate(LocalDateTime.now());
            info.setTranTime(LocalDateTime.now());
            infos.add(info);
        }
        // The request carries rows and batch id but no header.
        BankCurAndFixedRequest bankRequest = new BankCurAndFixedRequest();
        bankRequest.setCafInfos(infos);
        bankRequest.setBatchSeqId(request.getBody().getBatchSeqId());
        return bankRequest;
    }

    /**
     * currency is the fallback for rows whose stored code has no ISO mapping.
     */
    public static CurrentAndFixedResponse convert(List<CurAndFixedInfo> infos, String currency) {
        CurAndFixedRespBody body = new CurAndFixedRespBody();
        body.setDetails(toDetails(infos, currency));
        CurrentAndFixedResponse response = new CurrentAndFixedResponse();
        // The response header is a new, empty EBHeader.
        response.setHeader(new EBHeader());
        response.setBody(body);
        return response;
    }

    public static QueryCurAndFixedResponse convertQuery(EBBankCurAndFixedResponse bankResponse) {
        CurAndFixedRespBody body = new CurAndFixedRespBody();
        // Passes no fallback, so a row whose currency has no ISO mapping gets a null currency.
        // bankResponse details must be non-null, because toDetails reads their size.
        body.setDetails(toDetails(bankResponse.getDetails(), null));
        QueryCurAndFixedResponse response = new QueryCurAndFixedResponse();
        response.setHeader(new EBHeader());
        response.setBody(body);
        return response;
    }

    private static List<CurAndFixedRespDetail> toDetails(List<CurAndFixedInfo> infos, String currency) {
        List<CurAndFixedRespDetail> details = new ArrayList<>(infos.size());
        for (CurAndFixedInfo info : infos) {
            CurAndFixedRespDetail detail = new CurAndFixedRespDetail();
            detail.setDetailSeqID(info.getDetailSeqId());
            detail.setAccNo(info.getAccNo());
            detail.setAccName(info.getAccName());
            detail.setAcntBank(info.getAcntBank());
            detail.setAcntBankNo(info.getAcntBankNo());
            detail.setFixedAccNo(info.getFixedAccNo());
            detail.setFixedAccName(info.getFixedAccName());
            detail.setFixedAcntBank(info.getFixedAcntBank());
            detail.setFixedAcntBankNo(info.getFixedAcntBankNo());
            String iso = CurrencyUtils.convert2Iso(info.getCurrency());
            // An empty or null ISO result takes the fallback: convert's currency argument, or null
            // from convertQuery.
            detail.setCurrency(StringUtils.isEmpty(iso) ? currency : iso);
            // A null transaction date becomes an empty string rather than a formatted value.
            detail.setTranDate(info.getTranDate() == null ? "" : info.getTranDate().format(DATE_TIME));
            detail.setEndIntDate(info.getEndIntDate());
            detail.setEndDate(info.getEndDate());
            detail.setRate(info.getRate());
            detail.setFixTaxInt(info.getFixTaxInt());
            detail.setFixActInt(info.getFixActInt());
            detail.setAccBal(info.getAccBal());
            detail.setAmount(info.getAmount());
            detail.setReqNbr(info.getReqNbr());
            detail.setNotifyId(info.getNotifyId());
            // The status sent out is the English state name, not the numeric id.
            detail.setStatus(info.getStatusName());
            detail.setStatusMsg(info.getStatusMsg());
            detail.setBankStatus(info.getBankStatus());
            detail.setBankStatusMsg(info.getBankStatusMsg());
            details.add(detail);
        }
        return details;
    }
}
