/*
 * Sends a single outbound payment as the bank's 300001 transaction and classifies the bank's
 * immediate reply. pack takes only the first PaymentInfo and fills in payer, payee, amount and
 * routing flags under the common head. It uses the payment's BankDetailSeqId as both the head
 * sequence and cert_no, and QryCompanyPaymentImpl later sends that id to look the payment up.
 * parse never marks success or failure: an accepted reply becomes SUBMITED and any other code
 * becomes UNKNOWN, so the final state is left to the query class that defaultQueryClass names.
 * match routes here only payments whose sub-business type is "pay", ignoring case.
 */
package kd.ebg.aqap.banks.jlb.cms.services.payment.company;

import java.io.InputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jlb.cms.services.Common;
import kd.ebg.aqap.banks.jlb.cms.services.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CompanyPaymentImpl extends AbstractPayImpl implements IPay {

    public int getBatchSize() {
        return 0;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryCompanyPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first entry is packed into the message.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String tr_code = "300001";
        // Unlike the detail query, the head sequence is the payment's own BankDetailSeqId rather
        // than the context sequence.
        Element ap = Packer.createCommonHead(tr_code, paymentInfo.getBankDetailSeqId(), "0");

        Element body = ap.getChild("body");
        //付出方信息
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo()); //付款账号
        JDomUtils.addChild(body, "pay_cur_code", paymentInfo.getCurrency()); //币种
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName()); //户名
        JDomUtils.addChild(body, "as_flag", ""); //代理标志
        JDomUtils.addChild(body, "as_acno", ""); //委托人账号
        JDomUtils.addChild(body, "as_acname", ""); //委托人名称
        JDomUtils.addChild(body, "pay_accaddr", ""); //账户中文地址
        JDomUtils.addChild(body, "cert_type", ""); //证件类型
        // cert_no repeats the same id; the status query sends it back as both cert_no and req_no.
        JDomUtils.addChild(body, "cert_no", paymentInfo.getBankDetailSeqId());
        //收款人信息
        JDomUtils.addChild(body, "rcv_acno", paymentInfo.getIncomeAccNo()); //收款账号
        // The payee currency is always the payer's currency.
        JDomUtils.addChild(body, "rcv_cur_code", paymentInfo.getCurrency()); //收款币种
        JDomUtils.addChild(body, "rcv_acname", paymentInfo.getIncomeAccName()); //收款名称
        JDomUtils.addChild(body, "rcv_accaddr", ""); //收款人账户中文地址
        JDomUtils.addChild(body, "rcv_bank_no", paymentInfo.getIncomeCnaps());//收款人开户行行号
        JDomUtils.addChild(body, "rcv_bank_name", paymentInfo.getIncomeBankName());//收款人开户行名称
        //金额
        String amount = paymentInfo.getAmount().setScale(2, java.math.BigDecimal.ROUND_DOWN).toPlainString();
        JDomUtils.addChild(body, "amt", amount); //金额
        // The flags are encoded in opposite senses: same bank gives "0", urgent gives "1" and same
        // city gives "0".
        JDomUtils.addChild(body, "bank_flag", paymentInfo.is2SameBank() ? "0" : "1");//0-是同行 1-他行
        JDomUtils.addChild(body, "urgency_flag", paymentInfo.is2Urgent() ? "1" : "0"); //0-普通 1-加急
        JDomUtils.addChild(body, "area_flag", paymentInfo.is2SameCity() ? "0" : "1"); //0-同城 1-异地
        JDomUtils.addChild(body, "pay_channel", "0"); //支付渠道
        JDomUtils.addChild(body, "bank_kind", ""); //银行性质
        JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation()); //摘要
        JDomUtils.addChild(body, "postscript", ""); //附言
        JDomUtils.addChild(body, "booking_flag", ""); //预约标志
        JDomUtils.addChild(body, "booking_date", "");
        JDomUtils.addChild(body, "booking_time", "");
        JDomUtils.addChild(body, "saverecvinfo_flag", ""); //保存常用收款人信息标志
        JDomUtils.addChild(body, "mobiles", paymentInfo.getMobiles());

        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element ap = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element head = ap.getChild("head");
        BankResponse response = Common.parseBankResponse(head);

        // Only "0_0000" counts as accepted; SUBMITED still needs the status query to settle the
        // outcome.
        if ("0_0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CompanyPaymentImpl_0", "ebg-aqap-banks-jlb-cms", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        } else {
            // Any other code is recorded as UNKNOWN rather than FAIL, so the payment is not
            // treated as unsent on this reply alone.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "CompanyPaymentImpl_1", "ebg-aqap-banks-jlb-cms", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("对外支付(300001交易)", "CompanyPaymentImpl_2", "ebg-aqap-banks-jlb-cms", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Comparison ignores case, so "PAY" or "Pay" also match.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String recv(final InputStream is) {
        // Removes the common wrapper before parse reads the XML.
        return Common.parseRecvMsg(super.recv(is));
    }
}
