/*
 * Builds and parses the bank's single-payment result query. pack turns one payment's bank detail
 * sequence id into a signed GZCBEBankData XML request, wrapped with a query session id. parse maps
 * the status code in the bank's reply to a payment state. pack stores the encoded request length
 * in contentLength, which configFactory writes into the Content-Length header, so pack must run on
 * the same instance before configFactory. A login access token is held only while the request is
 * being built and signed.
 */
package kd.ebg.aqap.banks.gzcb.dc.services.payment;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzcb.dc.GZCBEBankDataHelper;
import kd.ebg.aqap.banks.gzcb.dc.helper.DomHelper;
import kd.ebg.aqap.banks.gzcb.dc.limit.PayLoginAccess;
import kd.ebg.aqap.banks.gzcb.dc.limit.PayLoginAccessManager;
import kd.ebg.aqap.banks.gzcb.dc.loginout.LoginAndOut;
import kd.ebg.aqap.banks.gzcb.dc.sign.SignService;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * Only one payment per query; pack and parse also reject arrays longer than one.
     */
    public int getBatchSize() {
        return 1;
    }

    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("转账结果查询不支持批量查询。", "QueryPayImpl_0", "ebg-aqap-banks-gzcb-dc", new Object[0]));
        }
        // The access is taken before the session login and released in the finally block, so it is
        // given back even when building or signing throws. A failed release is only printed, so it
        // cannot replace the returned request or the original exception.
        PayLoginAccess payLoginAccess = PayLoginAccessManager.searchLock();
        try {
            payLoginAccess.getToken();
            String sessionId = LoginAndOut.getLoginAndOut().loginSessionId4Query();

            Element GZCBEBankData = new Element("GZCBEBankData");
            Element opReq = JDomUtils.addChild(GZCBEBankData, "opReq");
            //流水号
            String serialNo = Sequence.genSequence();
            JDomUtils.addChild(opReq, "serialNo", serialNo);
            String date = DateUtil.formatDateTime(new Date());
            JDomUtils.addChild(opReq, "reqTime", date);
            Element ReqParam = JDomUtils.addChild(opReq, "ReqParam");
            JDomUtils.addChild(ReqParam, "JYXH", paymentInfos[0].getBankDetailSeqId());

            // The signed text joins the serial number, request time and sequence id, each followed
            // by "|". For example, serial S1, time T and id 88 give "S1|T|88|". It uses the same
            // values just written into opReq.
            String sign = serialNo + "|" + date + "|" + paymentInfos[0].getBankDetailSeqId() + "|";
            Element signInfo = JDomUtils.addChild(GZCBEBankData, "signInfo");
            JDomUtils.addChild(signInfo, "signed_data", new SignService().sign(sign));

            Document document = new Document(GZCBEBankData);
            String xml = DomHelper.doc2StringPlain(document, RequestContextUtils.getCharset());
            // Wraps the plain XML with the session id and the same service code that getBizCode
            // returns.
            String saq = GZCBEBankDataHelper.add(xml, sessionId, "srv009_transferResultInfoQuery");
            try {
                // Counted in bytes of the request charset, not characters, because it becomes the
                // Content-Length header.
                contentLength = saq.getBytes(RequestContextUtils.getCharset()).length;
            } catch (UnsupportedEncodingException e) {
                throw EBExceiptionUtil.serviceException(e);
            }
            return saq;
        } finally {
            try {
                payLoginAccess.unavailableRelease();
            } catch (EBServiceException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        String xml = GZCBEBankDataHelper.cut(rspStr, true);
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("转账结果查询不支持批量查询。", "QueryPayImpl_0", "ebg-aqap-banks-gzcb-dc", new Object[0]));
        }
        PaymentInfo paymentInfo = paymentInfos[0];
        Element GZCBEBankData = JDomUtils.string2Root(xml, RequestContextUtils.getCharset());
        Element opRep = DomHelper.getChildElementNotNull(GZCBEBankData, "opRep");
        String retCode = DomHelper.getChildTextNotNull(opRep, "retCode");
        String errMsg = DomHelper.getChildText(opRep, "errMsg");//错误信息，可选
        // Any return code other than "0000" is a request-level failure and throws with the code
        // and optional message instead of setting a payment state.
        if (!retCode.equals("0000")) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常,银行返回码:%1$s,错误信息:%2$s", "QueryPayImpl_9", "ebg-aqap-banks-gzcb-dc", new Object[0]),
                            retCode,errMsg));
        }

        Element opResult = DomHelper.getChildElementNotNull(opRep, "opResult");;
        String JYZT = DomHelper.getChildTextNotNull(opResult, "JYZT", ResManager.loadKDString("交易状态", "QueryPayImpl_3", "ebg-aqap-banks-gzcb-dc", new Object[0]));

        // Only "90" counts as success, "91" as failure and "60" as still processing. Every other
        // value leaves the payment UNKNOWN, so it is not treated as settled. JYZT and errMsg are
        // passed along as the bank's code and message.
        if ("90".equals(JYZT)) { // 交易最终成功才是成功
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_4", "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT, errMsg);
        } else if ("91".equals(JYZT)) { // 交易失败
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayImpl_5", "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT, errMsg);
        } else if ("60".equals(JYZT)) { // 交易处理中
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayImpl_6", "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT, errMsg);
        } else { // 其他状态，交易未确认
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayImpl_7", "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT, errMsg);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }


    @Override
    public String getBizCode() {
        return "srv009_transferResultInfoQuery";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账结果查询 srv009_transferResultInfoQuery。", "QueryPayImpl_8", "ebg-aqap-banks-gzcb-dc", new Object[0]);
    }

    /**
     * Written by pack and read by configFactory; it stays 0 if configFactory runs first.
     */
    private int contentLength = 0;

    /**
     * Sets the target uri from the bank parameters and declares the same charset that pack used to
     * encode and measure the body.
     */
    public void configFactory(ConnectionFactory factory) {
        String encoding = RequestContextUtils.getCharset();
        factory.setUri(RequestContextUtils.getBankParameterValue("uri"));
        factory.setHttpHeader("Content-Length", Integer.toString(contentLength));
        factory.setHttpHeader("Content-Type", "text/xml; charset=" + encoding);
    }

}
