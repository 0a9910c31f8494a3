/*
 * Queries the outcome of one same-bank transfer by its journal number. pack puts the payment's
 * bank batch sequence in the message, and configFactory points the HTTP call at the query URI with
 * the login password. parse checks the head code and then walks the returned Map rows. Each row is
 * tied to a payment of the request by payee account and amount.
 */
package kd.ebg.aqap.banks.fjhxb.dc.services.payment.samebank;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fjhxb.dc.services.FJHXB_Packer;
import kd.ebg.aqap.banks.fjhxb.dc.services.FJHXB_Parser;
import kd.ebg.aqap.banks.fjhxb.dc.services.FJHXB_Util;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * B2ETrsResQryByERPJnlNo
 * 行内转账结果查询：按转账时报文头的 ERPJnlNo 查询，返回行按收款账号和金额对应到付款。
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per request; pack reads only the first entry of the list.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        Element message = new Element("Message");
        // The batch sequence is both the head's journal number and the body's JnlNo.
        JDomUtils.addChild(message, FJHXB_Packer.buildHead(getBizCode(), paymentInfo.getBankBatchSeqId()));
        Element body = JDomUtils.addChild(message, "Body");
        JDomUtils.addChild(body, "JnlNo", paymentInfo.getBankBatchSeqId());
        return JDomUtils.root2String(message, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String bankResponse) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(bankResponse, RequestContextUtils.getCharset());
        BankResponse headRsp = FJHXB_Parser.parserCommonInfo(root);
        String bankStatus = headRsp.getResponseCode();
        // A head code other than 000000 marks the request's payments UNKNOWN, with the bank's code
        // and message; the body is not read in this case.
        if (!FJHXB_Util.SUCCESS_CODE.equals(bankStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "QueryPayImpl_0", "ebg-aqap-banks-fjhxb-dc"), bankStatus, headRsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // Expects Body with a List child once the head reports success; each Map row is one
        // transfer.
        for (Element map : root.getChild("Body").getChild("List").getChildren("Map")) {
            // Amount is parsed as a BigDecimal (e.g. "100.00") and matched together with
            // PayeeAcNo. A row that matches no payment of the request is skipped.
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, map.getChildText("PayeeAcNo"),
                    new BigDecimal(map.getChildText("Amount")));
            if (paymentInfo == null) {
                continue;
            }
            // TransResult: 0 success, 1 failure, anything else not yet confirmed
            String result = map.getChildText("TransResult");
            String msg = map.getChildText("ReturnMsg");
            // The state code kept is the head's code, and the row's ReturnMsg is the message. For
            // example, a row with TransResult "1" gives FAIL with code 000000.
            if ("0".equals(result)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-fjhxb-dc"), bankStatus, msg);
            } else if ("1".equals(result)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "QueryPayImpl_2", "ebg-aqap-banks-fjhxb-dc"), bankStatus, msg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易未确认", "QueryPayImpl_0", "ebg-aqap-banks-fjhxb-dc"), bankStatus, msg);
            }
        }
        // A payment with no matching row keeps the state it had when the request came in.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "B2ETrsResQryByERPJnlNo";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public void configFactory(ConnectionFactory cf) {
        // The login's userPassword setting is appended to the query string along with SIGDATA=1.
        // The URI is set before the base configuration is applied.
        cf.setUri("/eweb/B2ETrsResQryByERPJnlNo.do?userPassword=" + RequestContextUtils.getBankParameterValue("userPassword") + "&SIGDATA=1");
        super.configFactory(cf);
    }
}
