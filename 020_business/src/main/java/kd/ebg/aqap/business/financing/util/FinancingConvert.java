package kd.ebg.aqap.business.financing.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponseDetail;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingResponseBody;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingRequest;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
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
        FinancingInfo info = infos.get(0);
        EBContext context = EBContext.getContext();
        BankHeader header = new BankHeader();
        header.setCustomerID(context.getCustomID());
        header.setBankVersionID(info.getBankVersionID());
        header.setBankLoginID(context.getBankLoginID());
        header.setBizType(bizType);
        header.setBankCurrency(info.getCurrency());
        header.setBizSeqID(info.getBatchSeqId());
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getAccNo(), context.getCustomID()));
        BankFinancingRequest request = new BankFinancingRequest();
        request.setHeader(header);
        request.setInfos(infos);
        request.setBatchSeqId(info.getBatchSeqId());
        return request;
    }

    public static QueryBuyFinancingResponse convertToResponse(List<FinancingInfo> infos, QueryBuyFinancingRequest request) {
        List<BuyFinancingResponseDetail> details = new ArrayList<>(infos.size());
        for (FinancingInfo info : infos) {
            BuyFinancingResponseDetail detail = new BuyFinancingResponseDetail();
            detail.setDetailSeqID(info.getDetailSeqId());
            detail.setAccNo(info.getAccNo());
            detail.setAccName(info.getAccName());
            String iso = CurrencyUtils.convert2Iso(info.getCurrency());
            detail.setCurrency(StringUtils.isEmpty(iso) ? info.getCurrency() : iso);
            detail.setAmount(StringUtils.isEmpty(info.getAmount()) ? null : new BigDecimal(info.getAmount()));
            detail.setProductCode(info.getProductCode());
            detail.setProductName(info.getProductName());
            detail.setStatus(info.getStatusName());
            detail.setStatusMsg(info.getStatusMsg());
            detail.setBankStatus(info.getBankStatus());
            detail.setBankStatusMsg(info.getBankStatusMsg());
            details.add(detail);
        }
        QueryBuyFinancingResponseBody body = new QueryBuyFinancingResponseBody();
        body.setBatchSeqId(request.getBody().getBatchSeqId());
        body.setDetails(details);
        QueryBuyFinancingResponse response = new QueryBuyFinancingResponse();
        response.setHeader(request.getHeader());
        response.setBody(body);
        return response;
    }

    /**
     * Bank request of the product list (or one product) of the request's bank login.
     */
    public static BankQueryFinancingDetailRequest convert(QueryFinancingRequest request) {
        BankHeader header = new BankHeader();
        header.setCustomerID(request.getHeader().getCustomId());
        header.setBankVersionID(request.getBody().getBankVersionID());
        header.setBankLoginID(request.getBody().getBankLoginID());
        header.setRequestSeqID(Sequence.genSequence());
        BankQueryFinancingDetailRequest bankRequest = new BankQueryFinancingDetailRequest();
        bankRequest.setHeader(header);
        bankRequest.setProductCode(request.getBody().getProductCode());
        bankRequest.setBankLoginID(request.getBody().getBankLoginID());
        bankRequest.setBankVersionID(request.getBody().getBankVersionID());
        return bankRequest;
    }
}
