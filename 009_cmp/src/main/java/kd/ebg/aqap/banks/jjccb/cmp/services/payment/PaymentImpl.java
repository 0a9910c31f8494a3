/*
 * Sends one outbound payment to the bank as a 300001 XML request and turns the bank's reply into a
 * payment state. pack builds the common head with the payment's package id as the request number,
 * fills the body from the first PaymentInfo, serialises it with the request charset and wraps it
 * through Common.createCommonMsg. recv passes the raw reply through Common.parseRecvMsg, and parse
 * reads the response code from the head. An accepted request only marks the payment as submitted;
 * the final result comes from QueryPayImpl, named by defaultQueryClass, whose query refers back to
 * the same package id.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.payment;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Common;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Packer;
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
        // One payment per request, which matches pack reading only index 0 of the payment list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankRequest) {
        // 主信息
        String tr_code = "300001";
        List<PaymentInfo> paymentInfos = bankRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);

        // The package id is sent both as the head request number and as the body cert_no;
        // QueryPayImpl sends it back in cert_no and req_no to identify this transfer.
        String req_no = paymentInfo.getPackageId();
        String not_redo_flag = "0";
        Element ap = Packer.createCommonHead(tr_code, req_no, not_redo_flag);
        // body
        Element body = ap.getChild("body");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "pay_cur_code", paymentInfo.getCurrency());
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        // Fields the payment does not fill are still added, with an empty string, rather than left
        // out.
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "as_flag", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "as_acno", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "as_acname", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "pay_accaddr", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "cert_type", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "cert_no", paymentInfo.getPackageId());
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "rcv_acno", paymentInfo.getIncomeAccNo());
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "rcv_cur_code", paymentInfo.getCurrency());
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "rcv_acname", paymentInfo.getIncomeAccName());
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "rcv_accaddr", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "rcv_bank_no", paymentInfo.getIncomeCnaps());
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "rcv_bank_name", paymentInfo.getIncomeBankName());
        // The amount is cut, not rounded, to two decimals and printed without an exponent:
        // 1234.567 becomes "1234.56" and 1E+3 becomes "1000.00".
        String amount = paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "amt", amount);
        // The bank and area flags invert the model's booleans: same bank sends "0" and another
        // bank "1". The urgency flag is the other way round, so an urgent payment sends "1".
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "bank_flag", paymentInfo.is2SameBank() ? "0" : "1");
        // 紧急级别
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "urgency_flag", paymentInfo.is2Urgent() ? "1" : "0");
        // Same city sends "0", another city "1", following the bank_flag convention.
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "area_flag", paymentInfo.is2SameCity() ? "0" : "1");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "bank_kind", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "postscript", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "booking_flag", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "booking_date", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "booking_time", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "saverecvinfo_flag", "");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "mobiles", paymentInfo.getMobiles());


        // The same request-context charset is used again in parse to read the reply.
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = kd.ebg.egf.common.utils.xml.JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);

        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankRequest, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        List<PaymentInfo> paymentInfos = bankRequest.getPaymentInfos();

        Element ap = kd.ebg.egf.common.utils.xml.JDomUtils.string2Root(rspStr, encoding);
        Element head = ap.getChild("head");
        BankResponse response = Common.parseBankResponse(head);
        // Only "0_0000" counts as accepted, and even then the state is only SUBMITED. Any other
        // code gives UNKNOWN rather than FAIL. In both cases the bank's code and message are
        // stored on every payment in the request.
        if ("0_0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PaymentImpl_0", "ebg-aqap-banks-jjccb-cmp"),
                    response.getResponseCode(), response.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "PaymentImpl_1", "ebg-aqap-banks-jjccb-cmp"),
                    response.getResponseCode(), response.getResponseMessage());

        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对外支付(300001交易),查询转账交易流水状态 (200205交易)", "PaymentImpl_2", "ebg-aqap-banks-jjccb-cmp");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String recv(InputStream is) {
        String msg = super.recv(is);
        return Common.parseRecvMsg(msg);
    }

}
