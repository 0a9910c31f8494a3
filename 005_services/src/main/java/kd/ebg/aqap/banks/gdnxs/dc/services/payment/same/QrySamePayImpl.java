/*
 * Queries the result of a same-bank transfer by its journal number and turns the bank's reply into
 * payment states. pack builds a Message with the common Head and a Body carrying the first
 * payment's bank batch sequence id, configFactory points the connection at the transaction's
 * endpoint, and parse reads the Head return code before walking the Body's List of Map entries.
 * Each Map is tied back to a payment by its ListNo, and its TransResult decides success, failure
 * or unconfirmed; a bad head code or an empty List leaves payments unconfirmed.
 */
package kd.ebg.aqap.banks.gdnxs.dc.services.payment.same;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gdnxs.dc.services.utils.GDNXS_Packer;
import kd.ebg.aqap.banks.gdnxs.dc.services.utils.GDNXS_Parser;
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
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QrySamePayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QrySamePayImpl.class);

    /**
     * Transaction code used three ways: as TrsCode in the request head, as the business code, and
     * as the path segment of the endpoint URI.
     */
    private static final String TRANCODE = "B2ETrsResQryByERPJnlNo";

    public QrySamePayImpl() {
    }

    public int getBatchSize() {
        return 0;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return TRANCODE;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("查询同行转账", "QrySamePayImpl_3", "ebg-aqap-banks-gdnxs-dc", new Object[0]);
    }

    /**
     * Expects at least one payment, since get(0) is read unconditionally. Only the first payment's
     * bank batch sequence id is sent, both as ERPJnlNo in the head and as JnlNo in the body, so
     * one query covers the whole batch.
     */
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element ebank_root = new Element("Message");


        JDomUtils.addChild(ebank_root, GDNXS_Packer.buildHead(TRANCODE, paymentInfo.getBankBatchSeqId()));

        Element body = new Element("Body");

        JDomUtils.addChild(body, "JnlNo", paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(ebank_root, body);
        // The same request-context charset is used again in parse, so request and reply are
        // encoded and decoded alike.
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(ebank_root, encoding);
        return requestMessage;
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseXml) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element bank_root = JDomUtils.string2Root(responseXml, encoding);
        Element body = bank_root.getChild("Body");

        BankResponse headRsp = GDNXS_Parser.parserCommonInfo(bank_root);
        String bankStatus = headRsp.getResponseCode();
        // A non-"000000" head code marks every payment unknown and returns at once.
        if (!"000000".equals(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(
                    paymentInfos,
                    PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "QrySamePayImpl_0", "ebg-aqap-banks-gdnxs-dc", new Object[0]),
                    bankStatus, headRsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // Reached only on a "000000" head code; the Body is then expected to hold a List element.
        Element list = body.getChild("List");
        List<Element> lists = list.getChildren("Map");

        // An empty List marks every payment unconfirmed but, unlike the head-failure branch, still
        // falls through to the shared return.
        if (lists.size() == 0) {
            EBGBusinessUtils.setPaymentState(
                    paymentInfos,
                    PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "QrySamePayImpl_0", "ebg-aqap-banks-gdnxs-dc", new Object[0]),
                    bankStatus, headRsp.getResponseMessage());
        } else {
            for (Element element : lists) {
                String ListNo = element.getChildText("ListNo");
                // Entries whose ListNo matches no payment are logged and skipped, so payments
                // missing from the reply keep whatever state they already had.
                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, ListNo);
                if (paymentInfo == null) {
                    logger.info("找不到该付款数据："+ListNo);
                    continue;
                }
                // TransResult: "0" success, "1" failure, anything else unconfirmed
                String returnCode = JDomUtils.getChildText(element, "TransResult");
                logger.info("返回码为："+returnCode+"--"+bankStatus);
                if ("0".equals(returnCode)) {
                    // On success or failure the stored message is left empty rather than copying
                    // the head's return message.
                    EBGBusinessUtils.setPaymentState(
                            paymentInfo,
                            PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "QrySamePayImpl_1", "ebg-aqap-banks-gdnxs-dc", new Object[0]),
                            bankStatus, "");
                } else if ("1".equals(returnCode)) {
                    EBGBusinessUtils.setPaymentState(
                            paymentInfo,
                            PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QrySamePayImpl_2", "ebg-aqap-banks-gdnxs-dc",new Object[0]),
                            bankStatus, "");
                } else {
                    EBGBusinessUtils.setPaymentState(
                            paymentInfo,
                            PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易未确认", "QrySamePayImpl_0", "ebg-aqap-banks-gdnxs-dc", new Object[0]),
                            bankStatus,"");
                }
            }
        }

        return new EBBankPayResponse(paymentInfos);
    }


    /**
     * Builds the relative URI from the transaction code and the userPassword bank parameter; for
     * example, a password of abc yields
     * /eweb/B2ETrsResQryByERPJnlNo.do?userPassword=abc&SIGDATA=0, with the value appended as is.
     */
    public void configFactory(ConnectionFactory factory) {
        StringBuilder sb = new StringBuilder();
        sb.append("/eweb/").append(TRANCODE).append(".do?")
                .append("userPassword=")
                .append(RequestContextUtils.getParameter().getBankParameter("userPassword"))
                .append("&SIGDATA=0");
        factory.setUri(sb.toString());

    }
}
