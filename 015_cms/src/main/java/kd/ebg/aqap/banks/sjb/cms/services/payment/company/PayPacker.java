/*
 * Builds the request XML for a single corporate payment. The head comes from TPacker and carries
 * the transaction code and the payment's package id. The body holds payer, payee, amount and
 * routing fields taken from the first PaymentInfo. The tree is serialized in the request context's
 * charset without an XML declaration and then passed through TCommon.createCommonMsg.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.company;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.banks.sjb.cms.utils.TPacker;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {

    public static String packPay(List<PaymentInfo> paymentInfos) throws EBServiceException {
        String tr_code = "300001";
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // The package id serves as the head's request number and again as cert_no below. The
        // status query later sends it back as both cert_no and req_no to find this payment.
        Element ap = TPacker.createCommonHead(tr_code, paymentInfo.getPackageId());
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "pay_cur_code",paymentInfo.getCurrency());
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        JDomUtils.addChild(body, "as_flag", "");
        JDomUtils.addChild(body, "as_acno", "");
        JDomUtils.addChild(body, "as_acname", "");
        JDomUtils.addChild(body, "cert_type", "");
        JDomUtils.addChild(body, "cert_no", paymentInfo.getPackageId());
        JDomUtils.addChild(body, "rcv_acno", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "rcv_cur_code", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "rcv_acname", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "rcv_bank_no", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(body, "rcv_bank_name", paymentInfo.getIncomeBankName());
        // Extra decimals are cut, not rounded: 12.345 and 12.349 both become 12.34, and a negative
        // amount is cut toward zero.
        String amount = paymentInfo.getAmount().setScale(2,BigDecimal.ROUND_DOWN).toPlainString();
        JDomUtils.addChild(body, "amt", amount);
        // bank_flag is 0 when the payee is at the same bank and 1 otherwise; urgency_flag is 1
        // only for urgent payments.
        JDomUtils.addChild(body, "bank_flag", paymentInfo.is2SameBank() ? "0" : "1");
        JDomUtils.addChild(body, "urgency_flag", paymentInfo.is2Urgent() ? "1" : "0");//0普通
        JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());
        JDomUtils.addChild(body, "postscript","");

        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        return TCommon.createCommonMsg(xmlMsg);
    }
}
