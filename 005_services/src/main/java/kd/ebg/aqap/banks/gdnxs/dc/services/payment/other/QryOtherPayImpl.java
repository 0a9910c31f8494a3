/*
 * Queries the outcome of cross-bank transfers sent by OtherPaymentImpl. It uses the same URI
 * pattern with its own transaction code. pack asks about the whole batch by its batch sequence id,
 * sent as JnlNo. parse checks the header code first and then maps each returned entry's Stat code
 * to SUCCESS, FAIL or UNKNOWN. Entries are matched to payments by ListNo, which holds the detail
 * sequence id that OtherPaymentImpl sent.
 */
package kd.ebg.aqap.banks.gdnxs.dc.services.payment.other;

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

public class QryOtherPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    /**
     * Logs response entries that match no payment, and each entry's status code.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QryOtherPayImpl.class);
    private static final String TRANCODE = "B2ENewCrossTransferResultQryByERPJnlNo";

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return TRANCODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询行外付款", "QryOtherPayImpl_3", "ebg-aqap-banks-gdnxs-dc");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        StringBuilder sb = new StringBuilder();
        // With a userPassword of "p", this gives
        // "/eweb/B2ENewCrossTransferResultQryByERPJnlNo.do?userPassword=p&SIGDATA=0".
        sb.append("/eweb/").append(TRANCODE).append(".do?").
                append("userPassword=").
                append(RequestContextUtils.getParameter().getBankParameter("userPassword")).
                append("&SIGDATA=0");
        factory.setUri(sb.toString());
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The first payment's batch sequence id fills both the header and JnlNo, so one query
        // covers the whole batch. An empty list throws IndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element ebank_root = new Element("Message");

        JDomUtils.addChild(ebank_root, GDNXS_Packer.buildHead(TRANCODE, paymentInfo.getBankBatchSeqId()));

        Element body = new Element("Body");
        JDomUtils.addChild(body, "JnlNo", paymentInfo.getBankBatchSeqId());
        // Body is attached after the head, so the message lists the header first and then Body.
        JDomUtils.addChild(ebank_root, body);

        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(ebank_root, encoding);

        return requestMessage;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseXml) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element bank_root = JDomUtils.string2Root(responseXml, encoding);
        Element body = bank_root.getChild("Body");

        //交易返回状态码
        BankResponse headRsp = GDNXS_Parser.parserCommonInfo(bank_root);
        String bankStatus = headRsp.getResponseCode();

        //响应码非成功时先置为交易未确认
        if (!"000000".equals(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QryOtherPayImpl_0", "ebg-aqap-banks-gdnxs-dc"),
                   bankStatus, headRsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }

        Element list = body.getChild("List");
        List<Element> lists = list.getChildren("Map");
        // A successful header with no Map entries still leaves every payment UNKNOWN, never FAIL.
        if (lists.isEmpty()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QryOtherPayImpl_0", "ebg-aqap-banks-gdnxs-dc"),
                    bankStatus, headRsp.getResponseMessage());
        } else {
            for (Element element : lists) {
            	String ListNo = element.getChildText("ListNo");
                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, ListNo);
                // An entry whose ListNo matches no payment is logged and skipped. A payment that
                // no entry names keeps whatever state it already had.
                if (paymentInfo == null){
                    logger.info("找不到该付款数据："+ListNo);
                    continue;
                }
                String returnCode = JDomUtils.getChildText(element, "Stat");
                logger.info("返回码为："+returnCode+"--"+bankStatus);
                // Stat "06" gives SUCCESS. "02", "09", "10", "22" and "23" give FAIL. Any other
                // value, including a missing Stat (null), gives UNKNOWN. For example, "09" sets
                // FAIL with the failure message.
                if ("06".equals(returnCode)) {
                    // Per-entry results pass an empty bank response message, unlike header
                    // failures, which pass the header's message.
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "QryOtherPayImpl_1", "ebg-aqap-banks-gdnxs-dc"), bankStatus, "");
                } else if ("02".equals(returnCode)||"09".equals(returnCode)||"10".equals(returnCode)
                        ||"22".equals(returnCode)||"23".equals(returnCode)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QryOtherPayImpl_2", "ebg-aqap-banks-gdnxs-dc"), bankStatus, "");
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易未确认", "QryOtherPayImpl_0", "ebg-aqap-banks-gdnxs-dc"), bankStatus, "");
                }
            }
        }
        // The response wraps the request's own payment list, including payments that were skipped
        // above.
        EBBankPayResponse response = new EBBankPayResponse(paymentInfos);
        return response;
    }
}
