/*
 * Builds the XML request for one 300001 outward payment. The head is keyed by the bank detail
 * sequence id, and the body holds payer, platform, customer, payee, amount, routing flag, booking
 * and mobile blocks. It is serialized without an XML declaration and wrapped by
 * HSB_DC_Packer.buildCommonMsg. Unused optional fields are sent as empty elements, so the body
 * always carries the same tags.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.company;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsb.dc.HSB_DC_Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {
    public static String packPay(List<PaymentInfo> paymentInfos) throws EBServiceException {
        // More than one payment throws a service exception; an empty list gets past this check and
        // fails at get(0).
        if (paymentInfos.size() > 1)//单笔
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行的'对外支付 (300001交易)'接口不支持批量",
                    "PayPacker_1", "ebg-aqap-banks-hsb-dc"));
        PaymentInfo info = paymentInfos.get(0);
        Element root = HSB_DC_Packer.buildHead("300001", info.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "pay_acno", info.getAccNo());//付方账号
        JDomUtils.addChild(body, "pay_cur_code", info.getCurrency());//币种
        JDomUtils.addChild(body, "pay_acname", info.getAccName());//付方户名
        //-----移动支付方账户
        JDomUtils.addChild(body, "as_flag", "0");//平台标志，固定填写0
        JDomUtils.addChild(body, "as_acno", "");//平台账号
        JDomUtils.addChild(body, "as_acname", "");//平台户名
        //-----客户信息
        JDomUtils.addChild(body, "pay_accaddr", "");//付方地址
        JDomUtils.addChild(body, "cert_type", "");//证件类型
        // The bank detail sequence id goes in cert_no as well as the head; QueryPayPacker sends
        // the same value as cert_no and req_no to find this transaction later.
        JDomUtils.addChild(body, "cert_no", info.getBankDetailSeqId());//证件号码
        //-----收方账户信息
        JDomUtils.addChild(body, "rcv_acno", info.getIncomeAccNo());//收方账号
        JDomUtils.addChild(body, "rcv_cur_code", info.getCurrency());//币种
        JDomUtils.addChild(body, "rcv_acname", info.getIncomeAccName());//收方户名
        JDomUtils.addChild(body, "rcv_accaddr", "");//收方地址
        JDomUtils.addChild(body, "rcv_bank_no", info.getIncomeCnaps());//收方行号
        JDomUtils.addChild(body, "rcv_bank_name", info.getIncomeBankName());//收方行名
        // Truncated to two decimals toward zero: 99.999 is sent as "99.99" and 7 as "7.00".
        String amount = info.getAmount().setScale(2, BigDecimal.ROUND_DOWN).toString();
        JDomUtils.addChild(body, "amt", amount);//交易金额
        //--------
        JDomUtils.addChild(body, "bank_flag", info.is2SameBank() ? "0" : "1");//同异行标志    0:同行、 1:异行
        JDomUtils.addChild(body, "urgency_flag", info.is2Urgent() ? "1" : "0");//加急标志    '0'普通 '1'加急
        JDomUtils.addChild(body, "area_flag", info.is2SameCity() ? "0" : "1");//同异地标志    0:同城、 1:异地
        JDomUtils.addChild(body, "bank_kind", "");//汇款行别
        JDomUtils.addChild(body, "purpose", info.getExplanation());//用途
        JDomUtils.addChild(body, "postscript", "");//附言
        //------预约业务
        JDomUtils.addChild(body, "booking_flag", "0");//预约标志
        JDomUtils.addChild(body, "booking_date", "");//预约日期
        JDomUtils.addChild(body, "booking_time", "");//预约时段
        JDomUtils.addChild(body, "saverecvinfo_flag", "");//保存收方信息标志
        //------付方预留手机号信息
        JDomUtils.addChild(body, "mobiles", info.getMobiles());//预留手机号码
        String charset = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
        return HSB_DC_Packer.buildCommonMsg(xml);

    }
}
