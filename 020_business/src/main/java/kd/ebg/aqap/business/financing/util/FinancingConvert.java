/*
 * Converts between the client's financing requests and responses and the bank-side request
 * objects. convert builds the PACKAGED rows that BuyFinancingMethod saves. getBankFinancingRequest
 * wraps stored rows in a bank request whose header comes from the first row and the thread's
 * EBContext. convertToResponse turns rows back into client details. The product-query conversion
 * takes customer, version and login from the request itself rather than from the context.
 */
package kd.ebg.aqap.business.financing.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequestDetail;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponseDetail;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingResponseBody;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingRequest;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Converts between the client's financing requests and responses and the bank-side requests.
 */
public class FinancingConvert {

    /**
     * Bank request for the stored rows of one batch; the header carries the first row's account.
     */
    public static BankFinancingRequest getBankFinancingRequest(List<FinancingInfo> infos, String bizType) {
        // The list must be non-empty, since get(0) throws on an empty list. BuyFinancingMethod
        // ensures this by rejecting empty detail lists.
        FinancingInfo info = infos.get(0);
        // Customer and bank login come from the calling thread's context, so this must run where
        // that context is set.
        EBContext context = EBContext.getContext();
        BankHeader header = new BankHeader();
        header.setCustomerID(context.getCustomID());
        header.setBankVersionID(info.getBankVersionID());
        header.setBankLoginID(context.getBankLoginID());
        header.setBizType(bizType);
        // The first row's currency stands for the whole batch in the header.
        header.setBankCurrency(info.getCurrency());
        header.setBizSeqID(info.getBatchSeqId());
        // A fresh request sequence is generated on every call, so two calls for the same batch get
        // different request ids.
        header.setRequestSeqID(Sequence.genSequence());
        // The account is looked up by the first row's account number within the context's
        // customer.
        header.setAcnt(BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getAccNo(), context.getCustomID()));
        BankFinancingRequest request = new BankFinancingRequest();
        request.setHeader(header);
        request.setInfos(infos);
        request.setBatchSeqId(info.getBatchSeqId());
        return request;
    }

    /**
     * One PACKAGED row per detail of a purchase or redemption; a redemption's contract is kept in
     * reserved1 and its shares in number, where the bank's purchase and redemption read them.
     */
    public static List<FinancingInfo> convert(BuyFinancingRequest request, String bankVersionID) {
        // Capacity is sized to the detail count, so one row is made per detail, in order.
        List<FinancingInfo> infos = new ArrayList<>(request.getBody().getDetails().size());
        for (BuyFinancingRequestDetail detail : request.getBody().getDetails()) {
            FinancingInfo info = new FinancingInfo();
            info.setBatchSeqId(request.getBody().getBatchSeqId());
            info.setDetailSeqId(detail.getDetailSeqID());
            info.setAccNo(detail.getAccNo());
            info.setAccName(detail.getAccName());
            // The currency is stored as the bank's code; convertToResponse maps it back.
            info.setCurrency(CurrencyUtils.convert2Bank(detail.getCurrency()));
            info.setAmount(detail.getAmount());
            info.setProductCode(detail.getProductCode());
            info.setProductName(detail.getProductName());
            info.setCshDraFlag(detail.getCshDraFlag());
            info.setReserved1(detail.getContractNo());
            info.setNumber(detail.getShare());
            info.setBankVersionID(bankVersionID);
            // With an empty message, setState puts the state's Chinese name into statusMsg and an
            // empty string into errorMsg.
            FinancingUtil.setState(info, FinancingState.PACKAGED, "", "", "");
            infos.add(info);
        }
        return infos;
    }

    /**
     * This overload lets a status query reuse the same reply format, echoing its own header and
     * batch id.
     */
    public static QueryBuyFinancingResponse convertToResponse(List<FinancingInfo> infos, QueryBuyFinancingRequest request) {
        return convertToResponse(infos, request.getHeader(), request.getBody().getBatchSeqId());
    }

    public static QueryBuyFinancingResponse convertToResponse(List<FinancingInfo> infos, EBHeader header, String batchSeqId) {
        List<BuyFinancingResponseDetail> details = new ArrayList<>(infos.size());
        for (FinancingInfo info : infos) {
            BuyFinancingResponseDetail detail = new BuyFinancingResponseDetail();
            detail.setDetailSeqID(info.getDetailSeqId());
            detail.setAccNo(info.getAccNo());
            detail.setAccName(info.getAccName());
            String iso = CurrencyUtils.convert2Iso(info.getCurrency());
            // When no ISO code is found, the stored bank code is returned as is.
            detail.setCurrency(StringUtils.isEmpty(iso) ? info.getCurrency() : iso);
            // The amount is kept as text on the row. Empty text gives null, and non-numeric text
            // makes the BigDecimal constructor throw NumberFormatException.
            detail.setAmount(StringUtils.isEmpty(info.getAmount()) ? null : new BigDecimal(info.getAmount()));
            detail.setProductCode(info.getProductCode());
            detail.setProductName(info.getProductName());
            // Status carries the English state name, and statusMsg carries the message set by
            // setState.
            detail.setStatus(info.getStatusName());
            detail.setStatusMsg(info.getStatusMsg());
            detail.setBankStatus(info.getBankStatus());
            detail.setBankStatusMsg(info.getBankStatusMsg());
            details.add(detail);
        }
        QueryBuyFinancingResponseBody body = new QueryBuyFinancingResponseBody();
        body.setBatchSeqId(batchSeqId);
        body.setDetails(details);
        QueryBuyFinancingResponse response = new QueryBuyFinancingResponse();
        // The client's header is echoed back unchanged.
        response.setHeader(header);
        response.setBody(body);
        return response;
    }

    /**
     * Bank request of the product list (or one product) of the request's bank login.
     */
    public static BankQueryFinancingDetailRequest convert(QueryFinancingRequest request) {
        BankHeader header = new BankHeader();
        // The customer comes from the request header, not the context, and no bizType or account
        // is set on this header.
        header.setCustomerID(request.getHeader().getCustomId());
        header.setBankVersionID(request.getBody().getBankVersionID());
        header.setBankLoginID(request.getBody().getBankLoginID());
        header.setRequestSeqID(Sequence.genSequence());
        BankQueryFinancingDetailRequest bankRequest = new BankQueryFinancingDetailRequest();
        bankRequest.setHeader(header);
        // The product code is copied as given; a blank value leaves the choice between one product
        // and the whole list to the bank implementation.
        bankRequest.setProductCode(request.getBody().getProductCode());
        bankRequest.setBankLoginID(request.getBody().getBankLoginID());
        bankRequest.setBankVersionID(request.getBody().getBankVersionID());
        return bankRequest;
    }
}
