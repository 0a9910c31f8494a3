/*
 * Builds and reads the bank's single outbound payment message, trade code 300001. pack turns the
 * first PaymentInfo of a request into an XML document under a common header, serialises it with
 * the request charset and wraps it with Common.createCommonMsg. recv unwraps the raw reply through
 * Common.parseRecvMsg before parse reads the header's response code. parse marks the payments as
 * submitted or unknown, never as final, and defaultQueryClass points the framework at
 * QryPaymentImpl to learn the real outcome.
 */
package kd.ebg.aqap.banks.srb.cmp.services.payment;

import java.io.InputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.srb.cmp.services.utils.Common;
import kd.ebg.aqap.banks.srb.cmp.services.utils.Packer;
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

/**
 * 对外支付(300001 交易)
 *
 */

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
     * Every body element is added even when empty, so the message always carries the same full set
     * of tags in a fixed order.
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {

    	List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
    	// Only the first payment is packed; any further entries in the list are ignored here,
    	// although parse later sets a state on all of them.
    	PaymentInfo paymentInfo= paymentInfos.get(0);
    	
        String tr_code="300001";
        Element body = null;        
        // The package id is both the header's request number and cert_no below; QryPaymentImpl
        // later sends this same id as cert_no and req_no to find the payment, so the two must stay
        // aligned.
        Element ap =Packer.createCommonHead(tr_code, paymentInfo.getPackageId(), "0");
        body=ap.getChild("body");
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
        
        // 是否同行、是否加急         
        JDomUtils.addChild(body, "bank_flag", paymentInfo.is2SameBank() ? "0" : "1");
        JDomUtils.addChild(body, "area_flag", paymentInfo.is2SameBank() ? "2" : "3");

        // Urgent payments send "0", all others "2".
        JDomUtils.addChild(body, "urgency_flag", paymentInfo.is2Urgent()?"0":"2");

        //获取交易要素
        JDomUtils.addChild(body, "rcv_acno", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "rcv_cur_code", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "rcv_acname", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "rcv_bank_no", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(body, "rcv_bank_name", paymentInfo.getIncomeBankName());
        
        JDomUtils.addChild(body, "mobiles", paymentInfo.getMobiles());
        JDomUtils.addChild(body, "saverecvinfo_flag", "");
        JDomUtils.addChild(body, "rcv_accaddr", "");
        // toPlainString keeps the amount free of exponent notation, so a value stored as 1E+3 is
        // sent as "1000".
        JDomUtils.addChild(body, "amt", paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(body, "booking_flag", "");
        JDomUtils.addChild(body, "booking_date", "");
        JDomUtils.addChild(body, "booking_time", "");
        JDomUtils.addChild(body, "delay_flag", "0");
        JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());
        JDomUtils.addChild(body, "postscript", "");
        
		// The charset comes from the current request context and must match the one parse uses to
		// read the reply.
		String encoding = RequestContextUtils.getCharset();		
		String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);         
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankRequest, String responseContent) {
    	List<PaymentInfo> paymentInfos = bankRequest.getPaymentInfos();

		String encoding = RequestContextUtils.getCharset();
		
		Element ap = JDomUtils.string2Root(responseContent,encoding);
		
        Element head = ap.getChild("head");
        BankResponse bankResponse = Common.parseBankResponse(head);
        // Only the exact code "0_0000" counts as accepted; the payment is then still only
        // submitted, since the final result comes from the 200205 query.
        if ("0_0000".equals(bankResponse.getResponseCode())) {
             
        	EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中",
                		"PaymentImpl_0", "ebg-aqap-banks-srb-cmp"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        } else {
        	// A rejected or unreadable reply is marked unknown rather than failed, so the query
        	// step can still settle the real outcome.
        	EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知",
            		"PaymentImpl_1", "ebg-aqap-banks-srb-cmp"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }

        return new EBBankPayResponse(paymentInfos);
        
             
    }

	@Override
	public String getDeveloper() {
		
		return null;
	}

	@Override
	public String getBizCode() {
		
		return "300001";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("对外支付(300001交易)","PaymentImpl_2", "ebg-aqap-banks-srb-cmp");
	}

	@Override
	public boolean match(PaymentInfo paymentInfo) {
		
		// Case is ignored, so a sub-business type of "PAY" or "Pay" is handled by this class as
		// well.
		return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
	}	
	
	@Override
    public String recv(InputStream response){

        // The base class reads the stream first; Common.parseRecvMsg then strips the bank's
        // wrapper so parse receives bare XML.
        String str=super.recv(response);
        return Common.parseRecvMsg(str);
    }
}
