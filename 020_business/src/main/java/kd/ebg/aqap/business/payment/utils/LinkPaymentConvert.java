/*
 * Builds a link-pay response from stored link payment records. The request's header and batch
 * rollback flag are carried over, and each LinkPaymentInfo becomes one LinkPayDetail, in list
 * order. Payee fields map onto the detail's income fields. A few fields are renamed on the way:
 * description becomes explanation, use message becomes useCN and force-manual becomes force.
 */
package kd.ebg.aqap.business.payment.utils;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayDetail;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayResponse;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayResponseBody;
import kd.ebg.aqap.common.model.LinkPaymentInfo;

public class LinkPaymentConvert {

    /**
     * Needs the request's header and body; the body is read only for its batch rollback flag. An
     * empty input list gives a response whose details list is empty.
     */
    public static LinkPayResponse linkPayConvertToResponse(List<LinkPaymentInfo> linkPaymentInfos, LinkPayRequest linkPayRequest) {
        //包头
        LinkPayResponse linkPayResponse = new LinkPayResponse();
        linkPayResponse.setHeader(linkPayRequest.getHeader());
        //包体
        LinkPayResponseBody linkPayResponseBody = new LinkPayResponseBody();
        //明细列表
        List<LinkPayDetail> linkPayDetails = new ArrayList<>(1);
        //明细项
        for (LinkPaymentInfo paymentInfo : linkPaymentInfos) {
            LinkPayDetail detail = new LinkPayDetail();
            detail.setEbStatus(paymentInfo.getEbStatus());
            detail.setEbStatusMsg(paymentInfo.getEbStatusMsg());
            detail.setDetailSeqID(paymentInfo.getDetailSeqId());
            detail.setBatchSeqID(paymentInfo.getBatchSeqId());
            detail.setDetailBizNo(paymentInfo.getDetailBizNo());
            //银企云支付数据主键ID
            detail.setEbSeqId(paymentInfo.getEbSeqId());
            detail.setBankBatchSeqId(paymentInfo.getBankBatchSeqId());

            detail.setExplanation(paymentInfo.getDescMsg());
            //收款人
            detail.setIncomeAccName(paymentInfo.getPayeeAccName());
            detail.setIncomeAccNo(paymentInfo.getPayeeAccNo());
            detail.setIncomeAreaCode(paymentInfo.getPayeeAreaCode());
            detail.setIncomeBankAddress(paymentInfo.getPayeeBankAddr());
            detail.setIncomeBankName(paymentInfo.getPayeeBankName());
            detail.setIncomeCity(paymentInfo.getPayeeCity());
            detail.setIncomeCountry(paymentInfo.getPayeeCountry());
            detail.setIncomeProvince(paymentInfo.getPayeeProvince());
            detail.setIncomeCnapsCode(paymentInfo.getPayeeCnapsCode());
            detail.setIncomeSwiftCode(paymentInfo.getPayeeSwiftCode());

            // The booking date becomes eight digits, year then month then day, with no separators.
            // A null booking date or amount throws NullPointerException here and stops the whole
            // conversion.
            detail.setBookingTime(paymentInfo.getBookingDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            detail.setAmount(paymentInfo.getAmount().toString());
            detail.setUrgent(paymentInfo.getUrgent());
            detail.setForce(paymentInfo.getForceManual());
            detail.setUseCode(paymentInfo.getUseCode());
            detail.setUseCN(paymentInfo.getUseMsg());
            detail.setMobile(paymentInfo.getMobile());
            detail.setEmail(paymentInfo.getEmail());
            detail.setAbstractMsg(paymentInfo.getAbstractMsg());
            linkPayDetails.add(detail);
        }
        linkPayResponseBody.setDetails(linkPayDetails);
        // The batch rollback flag is echoed from the request, not taken from the stored records.
        linkPayResponseBody.setBatchRollBack(linkPayRequest.getBody().getBatchRollBack());
        linkPayResponse.setBody(linkPayResponseBody);
        return linkPayResponse;
    }

}
