/*
 * Packs the 200205 status query for exactly one payment. It builds a common head and a body keyed
 * by the payment's bank batch sequence, its submit date and its payer account, serializes them as
 * GB18030 and frames the result with Packer.packSendMsg.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.payment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bjrcb.cmp.services.Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 付款状态查询打包（200205）：按付款时上送的凭证号（批次号）查询。
 */
public class QueryPayPacker {
    public static final String trade_code = "200205";

    public String packQueryPay(PaymentInfo[] paymentInfos) {
        // Null, empty and multi-payment arrays are all rejected with a service exception before
        // anything is built.
        if (paymentInfos == null || paymentInfos.length != 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款状态查询每次只能查询一笔。",
                    "QueryPayPacker_0", "ebg-aqap-banks-bjrcb-cmp"));
        }
        PaymentInfo paymentInfo = paymentInfos[0];
        Element ap_root = new Element("ap");
        JDomUtils.addChild(ap_root, Packer.getCommonHead(trade_code, "0"));
        Element body = new Element("body");
        JDomUtils.addChild(body, "cert_no", paymentInfo.getBankBatchSeqID());
        // The batch sequence fills both cert_no and req_no.
        JDomUtils.addChild(body, "req_no", paymentInfo.getBankBatchSeqID());
        // Without a recorded submit success time the current date is used; either way tr_acdt is
        // written as yyyyMMdd, e.g. "20240105" style eight digits.
        LocalDateTime submitTime = paymentInfo.getSubmitSuccessTime() == null ? LocalDateTime.now() : paymentInfo.getSubmitSuccessTime();
        JDomUtils.addChild(body, "tr_acdt", submitTime.format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(body, "acno", paymentInfo.getAccNo());
        JDomUtils.addChild(ap_root, body);
        return Packer.packSendMsg(JDomUtils.element2StringPlain(ap_root, "GB18030"), "0");
    }
}
