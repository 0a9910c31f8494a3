/*
 * Builds the XML request for one 300216 allocation transfer. HSB_DC_Packer builds a head keyed by
 * the payment's bank detail sequence id, and a body of payer, payee, amount and direction fields
 * is added. The result is serialized without an XML declaration in the request charset and wrapped
 * by HSB_DC_Packer.buildCommonMsg.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.allocation;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsb.dc.HSB_DC_Packer;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {
    public static String packPay(List<PaymentInfo> paymentInfos) throws EBServiceException {
        // Lists of more than one payment are rejected; an empty list passes this check and then
        // fails at get(0) with an IndexOutOfBoundsException.
        if (paymentInfos.size() > 1)//单笔
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行的'归集资金划拨（300216交易）'接口不支持批量",
                    "PayPacker_0", "ebg-aqap-banks-hsb-dc"));
        PaymentInfo info = paymentInfos.get(0);
        Element root = HSB_DC_Packer.buildHead("300216", info.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "pay_acno", info.getAccNo());//付方账号
        JDomUtils.addChild(body, "pay_cur_code", info.getCurrency());//币种
        JDomUtils.addChild(body, "pay_acname", info.getAccName());//付方户名
        JDomUtils.addChild(body, "rcv_acno", info.getIncomeAccNo());//收方账号
        // The payer's currency is sent for the payee too, so both sides carry the same code.
        JDomUtils.addChild(body, "rcv_cur_code", info.getCurrency());//币种
        JDomUtils.addChild(body, "rcv_acname", info.getIncomeAccName());//收方户名
        JDomUtils.addChild(body, "rcv_accaddr", "");//收方地址
        JDomUtils.addChild(body, "rcv_bank_no", info.getIncomeCnaps());//收方行号
        JDomUtils.addChild(body, "rcv_bank_name", info.getIncomeBankName());//收方行名
        // ROUND_DOWN truncates toward zero at two places, so 12.349 becomes "12.34" and 5 becomes
        // "5.00".
        String amount = info.getAmount().setScale(2, BigDecimal.ROUND_DOWN).toString();
        JDomUtils.addChild(body, "amt", amount);//交易金额
        // isTransUp true sends 0 (upward); otherwise 1 (downward).
        JDomUtils.addChild(body, "transtype", UseConvertor.isTransUp(info)?"0":"1");//移交方向    0:上移交、 1:下移交
        JDomUtils.addChild(body, "purpose", info.getExplanation());//摘要说明
        JDomUtils.addChild(body, "postscript", "");//附言
        String charset = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
        return HSB_DC_Packer.buildCommonMsg(xml);

    }
}
