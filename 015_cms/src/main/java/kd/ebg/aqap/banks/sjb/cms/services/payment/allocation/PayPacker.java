/*
 * Builds the XML request for one allocation transfer. The shared head from TPacker gets the
 * transaction code and the payment's package id, and the body gets payer, payee, amount, direction
 * and purpose. The tree is rendered in the request charset without an XML declaration, logged, and
 * wrapped by TCommon.createCommonMsg. An invalid use value stops packing with a service exception
 * before anything is logged.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.allocation;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.banks.sjb.cms.utils.TPacker;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);


    public static String packPay(List<PaymentInfo> paymentInfos) throws EBServiceException {

        //交易码
        String tr_code = "300216";

        // Only the first payment is packed, and an empty list fails here with an index exception.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        //报文头部
        Element ap = TPacker.createCommonHead(tr_code,paymentInfo.getPackageId());

        //body
        Element body = ap.getChild("body");


        JDomUtils.addChild(body,"pay_acno",paymentInfo.getAccNo());
        JDomUtils.addChild(body,"pay_cur_code",paymentInfo.getCurrency());
        JDomUtils.addChild(body,"pay_acname",paymentInfo.getAccName());
        JDomUtils.addChild(body,"rcv_acno",paymentInfo.getIncomeAccNo());
        // The payee currency reuses the payer's currency.
        JDomUtils.addChild(body,"rcv_cur_code",paymentInfo.getCurrency());
        JDomUtils.addChild(body,"rcv_acname",paymentInfo.getIncomeAccName());
        // Truncates rather than rounds: 12.349 becomes "12.34" and 5 becomes "5.00". toPlainString
        // keeps large amounts out of exponent notation.
        String amount = paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        JDomUtils.addChild(body,"amt",amount);
        // getTransType can throw here, after earlier children are added, so no message is built or
        // sent.
        JDomUtils.addChild(body,"transtype",getTransType(paymentInfo.getUseCn()));
        JDomUtils.addChild(body,"purpose",paymentInfo.getExplanation());        
        JDomUtils.addChild(body,"postscript","");
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        logger.info("---划拨:"+ xmlMsg);
        return TCommon.createCommonMsg(xmlMsg);
    }

    /**
     * Maps the use text to the bank's direction code: the PayPacker_1 label gives "0" and the
     * PayPacker_2 label gives "1". Both labels come from ResManager, so the comparison is made
     * against the current locale's text. Empty input or any other value throws a service
     * exception.
     */
    private static String getTransType(String type) throws EBServiceException{
		if(StringUtils.isEmpty(type)) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("用途不能为空。", "PayPacker_0", "ebg-aqap-banks-sjb-cms", new Object[0]));
		}

		if(!ResManager.loadKDString("资金上划", "PayPacker_1", "ebg-aqap-banks-sjb-cms", new Object[0]).equals(type) && !ResManager.loadKDString("资金下拨", "PayPacker_2", "ebg-aqap-banks-sjb-cms", new Object[0]).equals(type)) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("用途和划拨不符。", "PayPacker_3", "ebg-aqap-banks-sjb-cms", new Object[0]));
		}
		if(ResManager.loadKDString("资金上划", "PayPacker_1", "ebg-aqap-banks-sjb-cms", new Object[0]).equals(type)) {
            return "0";
        } else if(ResManager.loadKDString("资金下拨", "PayPacker_2", "ebg-aqap-banks-sjb-cms", new Object[0]).equals(type)) {
            return "1";
        }
		return "";
	}

}
