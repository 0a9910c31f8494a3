/*
 * Submits one outgoing transfer to the bank as trade 300001 and reads the bank's immediate reply.
 * pack builds the request XML from the first PaymentInfo. recv unwraps the raw reply through
 * Common, and parse reads the response code from the reply head to mark the payments submitted or
 * unknown. No payment is settled here: QryPaymentImpl, the default query class, later asks for the
 * final status using the package id that pack sends.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.payment;

import java.io.InputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Common;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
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

public class PaymentImpl extends AbstractPayImpl implements IPay {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryPaymentImpl.class;
    }

    /**
     * Only the first PaymentInfo is packed, so the request must hold at least one; get(0) throws
     * on an empty list, and any further entries are not sent. Fields with no value are still
     * written as empty elements, so every tag appears in the body.
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String tr_code = "300001";
        // The package id doubles as the request number in the head and as cert_no in the body;
        // QryPaymentImpl sends it back under both names to find this transfer.
        String req_no = paymentInfo.getPackageId();

        Element ap = Packer.createCommonHead(tr_code, req_no, "0");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "cert_type", "");
        JDomUtils.addChild(body, "cert_no", paymentInfo.getPackageId());
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "pay_cur_code", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        JDomUtils.addChild(body, "pay_accaddr", "");

        JDomUtils.addChild(body, "as_flag", "");
        JDomUtils.addChild(body, "as_acno", "");
        JDomUtils.addChild(body, "as_acname", "");
        JDomUtils.addChild(body, "subject_code", "");
        JDomUtils.addChild(body, "vir_acno", "");
        JDomUtils.addChild(body, "vir_acname", "");

        // Each flag is a 0/1 string chosen from a PaymentInfo test, but urgency uses 1 for true
        // while the other two use 0 for true: a non-urgent transfer to another bank in the same
        // city gives bank_flag 1, area_flag 0 and urgency_flag 0.
        JDomUtils.addChild(body, "bank_flag", paymentInfo.is2SameBank() ? "0" : "1");
        JDomUtils.addChild(body, "area_flag", paymentInfo.is2SameCity() ? "0" : "1");
        JDomUtils.addChild(body, "urgency_flag", paymentInfo.is2Urgent() ? "1" : "0");

        JDomUtils.addChild(body, "rcv_acno", paymentInfo.getIncomeAccNo());
        // The payee currency is filled from the payer's currency, so the request always describes
        // a same-currency transfer.
        JDomUtils.addChild(body, "rcv_cur_code", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "rcv_acname", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "rcv_bank_no", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(body, "rcv_bank_name", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(body, "mobiles", paymentInfo.getMobiles());
        JDomUtils.addChild(body, "saverecvinfo_flag", "");
        JDomUtils.addChild(body, "rcv_accaddr", "");
        // toPlainString keeps the amount out of exponent notation, so a value of 1E+3 is written
        // as 1000.
        JDomUtils.addChild(body, "amt", paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(body, "booking_flag", "");
        JDomUtils.addChild(body, "booking_date", "");
        JDomUtils.addChild(body, "booking_time", "");
        JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());
        JDomUtils.addChild(body, "postscript", "");
        JDomUtils.addChild(body, "CAPTCHA", "");

        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String msg) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(msg, encoding);

        Element head = ap.getChild("head");
        BankResponse response = Common.parseBankResponse(head);

        // A submit reply never marks a payment as failed. Only code 0_0000 moves the payments to
        // SUBMITED, and every other code leaves them UNKNOWN for the status query to settle; the
        // bank's code and message are stored on each payment either way.
        if ("0_0000".equals(response.getResponseCode())) {
            /*
             * 成功(实际为银行已受理)
             *
             * */
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PaymentImpl_0", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        } else {
            /*
             * 其他响应码, 交易结果未知
             * */
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "PaymentImpl_1", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("300001交易", "PaymentImpl_2", "ebg-aqap-banks-jxnsb-cmp", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对外支付(300001交易),查询转账交易流水状态 (200205交易)", "PaymentImpl_3", "ebg-aqap-banks-jxnsb-cmp", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Handles only payments whose sub business type is pay, compared without case, so PAY also
        // matches.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    /**
     * super.recv reads the raw reply from the stream, and the text returned by Common.parseRecvMsg
     * is what parse later receives as msg.
     */
    @Override
    public String recv(InputStream inputStream) {
        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
