/*
 * Builds the request for a single payment with trade code 300001. packPay requires exactly one
 * PaymentInfo. It builds an "ap" root from a Packer common head, which here also receives the
 * payment, and a body filled by getPaymentInfoBody. It then serializes the tree as GB18030 and
 * wraps it with Packer.packSendMsg. The body maps payer fields from the account, payee fields from
 * the income fields, and sets fixed values for the agency, urgency and booking flags.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bjrcb.cmp.services.Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 付款打包
 */
public class PayPacker {
    /** 交易码 */
    public static final String trade_code = "300001";

    /**
     * 付款请求报文组装
     */
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // A null or empty array is rejected before any XML is built.
        if (paymentInfos == null || paymentInfos.length == 0) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("付款单为空！", "PayPacker_0", "ebg-aqap-banks-bjrcb-cmp"
                            , new Object[0]));
        }
        // An array of two or more payments is refused rather than sending only the first.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("不支持批量付款。", "PayPacker_1", "ebg-aqap-banks-bjrcb-cmp"
                            , new Object[0]));
        }
        PaymentInfo paymentInfo = paymentInfos[0];
        Element ap_root = new Element("ap");
        // Unlike the detail query, this head is built with the payment, so head content can depend
        // on it.
        JDomUtils.addChild(ap_root, Packer.getCommonHead(trade_code, "0", paymentInfo));
        JDomUtils.addChild(ap_root, getPaymentInfoBody(paymentInfo));
        String rqstStr = JDomUtils.element2StringPlain(ap_root, "GB18030");
        rqstStr = Packer.packSendMsg(rqstStr, "0");
        return rqstStr;
    }

    /**
     * 组装付款信息体
     *
     * @param paymentInfo
     * @throws EBServiceException
     */
    private Element getPaymentInfoBody(PaymentInfo paymentInfo) throws EBServiceException {
        Element body = new Element("body");
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        // One currency value is written for both the payer and the payee.
        String currencyBank = paymentInfo.getCurrency();
        JDomUtils.addChild(body, "pay_cur_code", currencyBank);
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        //代理付款标志：0-否；1-是
        JDomUtils.addChild(body, "as_flag", "0");
        //委托付款账号
        JDomUtils.addChild(body, "as_acno");
        //委托方名称
        JDomUtils.addChild(body, "as_acname");
        JDomUtils.addChild(body, "pay_accaddr", paymentInfo.getBankAddress());
        //付款人证件类型
        JDomUtils.addChild(body, "cert_type");
        //证件号码
        JDomUtils.addChild(body, "cert_no", paymentInfo.getBankBatchSeqID());
        JDomUtils.addChild(body, "rcv_acno", paymentInfo.getIncomeAccNo());
        //收款币种
        JDomUtils.addChild(body, "rcv_cur_code", currencyBank);
        JDomUtils.addChild(body, "rcv_acname", paymentInfo.getIncomeAccName());
        //收款人账户开户地址
        JDomUtils.addChild(body, "rcv_accaddr", paymentInfo.getIncomeCity());
        JDomUtils.addChild(body, "rcv_bank_no", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(body, "rcv_bank_name", paymentInfo.getIncomeBankName());
        // getAmount must be non-null, because toString is called on it directly.
        JDomUtils.addChild(body, "amt", paymentInfo.getAmount().toString());
        //0：对公；1：对私
        JDomUtils.addChild(body, "prv_flag", paymentInfo.is2Individual()?"1":"0");
        //0：行内；1：跨行
        JDomUtils.addChild(body, "bank_flag", paymentInfo.is2SameBank()?"0":"1");
        //0：普通；1：加急
        JDomUtils.addChild(body, "urgency_flag", "0");
        //0：同城；1：异地
        JDomUtils.addChild(body, "area_flag", paymentInfo.is2SameCity()?"0":"1");
        //银行卡卡类型
        JDomUtils.addChild(body, "bank_kind");
        JDomUtils.addChild(body, "purpose", paymentInfo.getUseCn());
        //付款附言
        JDomUtils.addChild(body, "postscript");
        //是否为预约付款标识 0-否，非预约交易 1-是，预约交易
        JDomUtils.addChild(body, "booking_flag", "0");
        //预约交易的预约交易日期
        JDomUtils.addChild(body, "booking_date");
        //预约交易的预约交易时间
        JDomUtils.addChild(body, "booking_time");
        //是否索要回单
        JDomUtils.addChild(body, "saverecvinfo_flag", "");
        //收款人手机号
        JDomUtils.addChild(body, "mobiles", paymentInfo.getMobiles());
        return body;
    }
}
