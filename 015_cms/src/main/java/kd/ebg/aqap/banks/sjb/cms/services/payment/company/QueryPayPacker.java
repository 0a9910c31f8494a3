/*
 * Builds the status query XML for one submitted payment and serializes and wraps it the same way
 * PayPacker handles the payment request.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.company;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.banks.sjb.cms.utils.TPacker;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 支付流水打包
 */
public class QueryPayPacker {

    public static String packQueryPay(List<PaymentInfo> paymentInfos) throws EBServiceException {
        String tr_code = "200205";
        // The head gets a fresh sequence number on each query, while the body identifies the
        // original payment by its package id in both cert_no and req_no.
        String req_no = Sequence.genSequence();
        Element ap = TPacker.createCommonHead(tr_code, req_no);
        Element body = ap.getChild("body");
        PaymentInfo paymentInfo = paymentInfos.get(0);
        JDomUtils.addChild(body, "cert_no", paymentInfo.getPackageId());
        JDomUtils.addChild(body, "req_no", paymentInfo.getPackageId());
        // The submit success time must be set, or this call throws NullPointerException. It is
        // sent as the transaction date in eight digits, year, month and day, with no separators.
        String d = paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE);
        JDomUtils.addChild(body, "tr_acdt",d);
        JDomUtils.addChild(body, "cms_corp_no", "");
        JDomUtils.addChild(body, "acno", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "cur_code", paymentInfo.getCurrency());

        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        return TCommon.createCommonMsg(xmlMsg);
    }
}
