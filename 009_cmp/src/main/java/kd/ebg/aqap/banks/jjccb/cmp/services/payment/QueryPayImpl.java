/*
 * Polls the bank for the state of a payment sent by PaymentImpl, using transaction 200205. pack
 * builds a head with a freshly generated request number. It puts the payment's package id into
 * cert_no and req_no and its submit date into tr_acdt, then wraps the XML through
 * Common.createCommonMsg. recv passes the raw reply through Common.parseRecvMsg. parse first
 * checks the head's response code, then maps the body's stat value to a state for every payment in
 * the request.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.payment;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Common;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Packer;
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

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // Only the first payment is read in pack, so each query covers one payment.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankRequest) {
        // 拿到请求数据信息
        List<PaymentInfo> paymentInfos = bankRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // 主信息
        String tr_code = "200205";
        // The head number here is generated for each query instead of taken from the payment. The
        // payment's package id travels in the body, matching the request number and cert_no that
        // PaymentImpl sent.
        String req_no = Sequence.genSequence();
        String not_redo_flag = "0";
        Element ap = Packer.createCommonHead(tr_code, req_no, not_redo_flag);
        // body
        Element body = ap.getChild("body");
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "cert_no", paymentInfo.getPackageId());
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "req_no", paymentInfo.getPackageId());
        // Requires a submit success time on the payment, since a null value throws here. It is
        // formatted as eight digits, year then month then day, with no separators.
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "tr_acdt", paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        kd.ebg.egf.common.utils.xml.JDomUtils.addChild(body, "cms_corp_no", "");

        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = kd.ebg.egf.common.utils.xml.JDomUtils.root2StringWithoutXMLDecAndPrettyFormat(ap, encoding);

        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankRequest, String responseStr) {
        List<PaymentInfo> paymentInfos = bankRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element ap = kd.ebg.egf.common.utils.xml.JDomUtils.string2Root(responseStr, encoding);
        Element head = ap.getChild("head");
        BankResponse response = Common.parseBankResponse(head);
        // Any head code other than "0_0000" sets UNKNOWN with the bank's code and message, and the
        // method returns without reading the body.
        if (!"0_0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayImpl_0", "ebg-aqap-banks-jjccb-cmp"),
                    response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element body = ap.getChild("body");
        String stat = body.getChildTextTrim("stat");// 交易状态
        body.getChildTextTrim("cert_no");// 交易流水号
        body.getChildTextTrim("req_no");// 请求编号
        body.getChildTextTrim("serial_no");// 序列号
        // stat maps 9 to SUCCESS, 6 to FAIL and 3 to SUBMITED. Any other value, including a
        // missing stat element, falls through to UNKNOWN. In each case stat itself is stored as
        // the response code, paired with a fixed message.
        if ("9".equals(stat)) {
            // 返回9是交易成功
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-jjccb-cmp"),
                    stat, ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-jjccb-cmp"));
        } else if ("6".equals(stat)) {
            // 返回6是交易失败
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayImpl_2", "ebg-aqap-banks-jjccb-cmp"),
                    stat, ResManager.loadKDString("交易失败", "QueryPayImpl_2", "ebg-aqap-banks-jjccb-cmp"));
        } else if ("3".equals(stat)) {
            // 返回3是银行处理中
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayImpl_3", "ebg-aqap-banks-jjccb-cmp"),
                    stat, ResManager.loadKDString("银行处理中", "QueryPayImpl_3", "ebg-aqap-banks-jjccb-cmp"));
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayImpl_0", "ebg-aqap-banks-jjccb-cmp"),
                    stat, ResManager.loadKDString("交易结果未知", "QueryPayImpl_0", "ebg-aqap-banks-jjccb-cmp"));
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
        return ResManager.loadKDString("查询流水状态 (200205交易)", "QueryPayImpl_4", "ebg-aqap-banks-jjccb-cmp");
    }

    @Override
    public String recv(InputStream is) {
        String msg = super.recv(is);
        return Common.parseRecvMsg(msg);
    }
}
