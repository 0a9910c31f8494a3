/*
 * Asks the bank for the status of a transfer sent by PaymentImpl, using trade 200205, and turns
 * the answer into a payment state. pack builds the query from the first PaymentInfo, and recv
 * unwraps the raw reply through Common. parse first checks the head's response code, then maps the
 * body's stat value to success, failure, submitted or unknown for every payment in the request.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.payment;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Common;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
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

public class QryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // Only the first PaymentInfo is queried, and get(0) throws on an empty list; the result of
        // this one query is later applied to all entries.
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);

        String tr_code = "200205";
        // The head gets a fresh sequence number, unlike PaymentImpl, which reuses the package id;
        // the transfer being queried is named by the package id in cert_no and req_no in the body.
        String req_no = Sequence.genSequence();
        Element ap = Packer.createCommonHead(tr_code, req_no, "0");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "cert_no", paymentInfo.getPackageId());
        JDomUtils.addChild(body, "req_no", paymentInfo.getPackageId());
        // The submit success time must be set, since it is formatted to an eight-digit yyyyMMdd
        // day and sent as tr_acdt.
        String tradeDate = (paymentInfo.getSubmitSuccessTime()).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(body, "tr_acdt", tradeDate);

        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String msg) {
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();

        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(msg, encoding);

        Element head = ap.getChild("head");
        BankResponse response = Common.parseBankResponse(head);

        // A head code other than 0_0000 means the query gave no usable answer, so the payments are
        // left UNKNOWN with the bank's code and message, and the body is not read.
        if (!"0_0000".equals(response.getResponseCode())) {
            /*
                     * 交易状态未知
                     * */
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QryPaymentImpl_0", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(infos);
        }
        Element body = ap.getChild("body");
        // stat decides the outcome: 9 gives SUCCESS, 6 gives FAIL, 3 gives SUBMITED, and any other
        // value, including a missing element, gives UNKNOWN. Unlike the head branch, the stat
        // value itself is stored as the response code, with the state text as the message.
        String stat = body.getChildTextTrim("stat");
        body.getChildTextTrim("cert_no");
        body.getChildTextTrim("req_no");
        body.getChildTextTrim("serial_no");
        if ("9".equals(stat)) {
            /*
             * 交易成功
             * */
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QryPaymentImpl_1", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), stat, ResManager.loadKDString("交易成功", "QryPaymentImpl_1", "ebg-aqap-banks-jxnsb-cmp", new Object[0]));
        } else if ("6".equals(stat)) {
            /*
             * 交易失败
             * */
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QryPaymentImpl_2", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), stat, ResManager.loadKDString("交易失败", "QryPaymentImpl_2", "ebg-aqap-banks-jxnsb-cmp", new Object[0]));
        } else if ("3".equals(stat)) {
            /*
             * stat=3	内部存为已受理
             * */
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QryPaymentImpl_3", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), stat, ResManager.loadKDString("银行处理中", "QryPaymentImpl_3", "ebg-aqap-banks-jxnsb-cmp", new Object[0]));
        } else {
            /*
             * 交易状态未知
             * */
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QryPaymentImpl_0", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), stat, ResManager.loadKDString("交易结果未知", "QryPaymentImpl_0", "ebg-aqap-banks-jxnsb-cmp", new Object[0]));
        }
        return new EBBankPayResponse(infos);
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
        return null;
    }

    /**
     * The reply passes through Common.parseRecvMsg in the same way as in PaymentImpl before parse
     * sees it.
     */
    @Override
    public String recv(InputStream inputStream) {
        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
