/*
 * Queries the bank for the status of one earlier payment, trade code 200205, and maps the bank's
 * status code onto the payment states. pack addresses the payment by the package id that
 * PaymentImpl sent as cert_no, plus the date the submission succeeded. recv unwraps the reply
 * before parse reads it. parse first checks the header's response code and reads the body's stat
 * field only when the query itself succeeded.
 */
package kd.ebg.aqap.banks.srb.cmp.services.payment;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.srb.cmp.services.utils.Common;
import kd.ebg.aqap.banks.srb.cmp.services.utils.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询转账交易流水状态 (200205 交易)
 *
 */
public class QryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

	@Override
	public int getBatchSize() {
		return 0;
	}

	@Override
	public String pack(BankPayRequest bankPayRequest) {
		
    	List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
    	PaymentInfo paymentInfo = paymentInfos.get(0);
    	String tr_code="200205";
    	// The header gets a fresh sequence number for this query, while the body carries the
    	// original payment's package id, so repeated queries never reuse a request number.
    	String req_no = Sequence.genSequence();
        Element body = null;        
        
        Element ap =Packer.createCommonHead(tr_code, req_no, "0");
        body = ap.getChild("body");
        JDomUtils.addChild(body, "cert_no", paymentInfo.getPackageId());
        JDomUtils.addChild(body, "req_no", paymentInfo.getPackageId());
        // The submission time must be set before a query is packed; it is sent as an eight-digit
        // year, month and day string.
        JDomUtils.addChild(body, "tr_acdt", paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        
		String encoding = RequestContextUtils.getCharset();		
		String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);         
        return Common.createCommonMsg(xmlMsg);
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
		
		String encoding = RequestContextUtils.getCharset();
		
		Element ap = JDomUtils.string2Root(response, encoding);
         
		Element head = ap.getChild("head");
		
		BankResponse bankResponse = Common.parseBankResponse(head);

        // A failed query says nothing about the payment, so the state becomes unknown and the body
        // is not read at all.
        if (!"0_0000".equals(bankResponse.getResponseCode())) {
        	EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知",
            		"QryPaymentImpl_0", "ebg-aqap-banks-srb-cmp"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
            }
        
        Element body = ap.getChild("body");
        // getChildTextTrim returns null when stat is missing, and a null stat matches none of the
        // codes below, so it ends in the unknown branch.
        String stat = body.getChildTextTrim("stat");
        String cert_no = body.getChildTextTrim("cert_no");
        String req_no = body.getChildTextTrim("req_no");
        String serial_no = body.getChildTextTrim("serial_no");
        
        //成功
        if ("9".equals(stat)) {
        	// The bank's stat code is stored as the response code, so a success shows code "9"
        	// with the message in place of a bank text.
        	EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功",
            		"QryPaymentImpl_1", "ebg-aqap-banks-srb-cmp"), stat, ResManager.loadKDString("交易成功",
            				"QryPaymentImpl_1", "ebg-aqap-banks-srb-cmp"));
        } else if ("6".equals(stat)) {
            //已拒绝
        	EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败",
            		"QryPaymentImpl_2", "ebg-aqap-banks-srb-cmp"), stat, ResManager.loadKDString("交易失败",
            				"QryPaymentImpl_2", "ebg-aqap-banks-srb-cmp"));
        } else if (!("0".equals(stat)
                || "2".equals(stat)
                || "3".equals(stat)
                || "4".equals(stat)
                || "5".equals(stat)
                || "8".equals(stat)
                || "A".equals(stat))) {
            //状态0,2,3,4,5,8,A视为银行处理中，其它状态为未知
        	EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知",
            		"QryPaymentImpl_0", "ebg-aqap-banks-srb-cmp"), stat, ResManager.loadKDString("交易结果未知",
            				"QryPaymentImpl_0", "ebg-aqap-banks-srb-cmp"));
        } else {
        	// Codes 0, 2, 3, 4, 5, 8 and A leave the payment submitted, so a later query can still
        	// move it to success or failure.
        	EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中",
            		"QryPaymentImpl_3", "ebg-aqap-banks-srb-cmp"), stat, ResManager.loadKDString("银行处理中",
            				"QryPaymentImpl_3", "ebg-aqap-banks-srb-cmp"));
        }        
        return new EBBankPayResponse(paymentInfos);
       
	}

	@Override
	public String getDeveloper() {
		
		return null;
	}

	@Override
	public String getBizCode() {
		
		return "200205";
	}

	@Override
	public String getBizDesc() {
		
		return ResManager.loadKDString("查询转账交易流水状态 (200205交易)","QryPaymentImpl_4", "ebg-aqap-banks-srb-cmp");
	}
	
	@Override
    public String recv(InputStream response){

        // Same unwrapping as PaymentImpl.recv, so both trades read bare XML in parse.
        String str=super.recv(response);
        return Common.parseRecvMsg(str);
    }
}
