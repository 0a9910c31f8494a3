/*
 * Queries the status of one payment sent by CompanyPaymentImpl, using the bank's 200205
 * transaction. pack sends the payment's BankDetailSeqId as both cert_no and req_no, plus its
 * submit-success date in yyyyMMdd, under a head that carries a fresh Sequence-generated request
 * number. parse refuses batches and treats any head code other than "0_0000" as UNKNOWN. Otherwise
 * it maps the body's stat code to SUCCESS, FAIL, SUBMITED or UNKNOWN, passing stat and error_info
 * along as the bank code and message.
 */
package kd.ebg.aqap.banks.jlb.cms.services.payment.company;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jlb.cms.services.Common;
import kd.ebg.aqap.banks.jlb.cms.services.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QryCompanyPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String tr_code = "200205";
        // Each query gets a new head sequence; the payment itself is identified by the body fields
        // below.
        String req_no = Sequence.genSequence();
        Element ap = Packer.createCommonHead(tr_code, req_no, "0");

        Element body = ap.getChild("body");

        JDomUtils.addChild(body, "cert_no", paymentInfo.getBankDetailSeqId());
        JDomUtils.addChild(body, "req_no", paymentInfo.getBankDetailSeqId());
        // The submit-success time must be set, or this throws; only its date is sent.
        String d = paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"));

        JDomUtils.addChild(body, "tr_acdt", d);
        // The corporate number field is sent empty.
        JDomUtils.addChild(body, "cms_corp_no", "");


        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        return Common.createCommonMsg(xmlMsg);

    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();
        // More than one entry throws, since pack sends only index 0 and the reply describes one
        // payment.
        if (infos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单笔对外转账查证接口不支持批量", "QryCompanyPaymentImpl_0", "ebg-aqap-banks-jlb-cms", new Object[0]));
        }
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);

        Element head = ap.getChild("head");
        BankResponse response = Common.parseBankResponse(head);
        // A failed head means the query itself did not succeed, so the payment stays UNKNOWN
        // instead of being marked failed.
        if (!"0_0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QryCompanyPaymentImpl_1", "ebg-aqap-banks-jlb-cms", new Object[0]), response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(infos);
        }
        // The body is read only after the head check has passed.
        Element body = ap.getChild("body");
        String stat = body.getChildTextTrim("stat");
        String error_info = body.getChildTextTrim("error_info");
        // Stat "9" is success; the message is fixed and error_info is not used.
        if ("9".equals(stat)) {     //交易成功
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUCCESS, ResManager
                    .loadKDString("交易成功", "QryCompanyPaymentImpl_2", "ebg-aqap-banks-jlb-cms", new Object[0]), stat, ResManager
                    .loadKDString("交易成功", "QryCompanyPaymentImpl_2", "ebg-aqap-banks-jlb-cms", new Object[0]));
        } else if ("6".equals(stat)) {     //交易失败
            // Stat "6" is a definite failure, and the bank's error_info becomes the message.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QryCompanyPaymentImpl_3", "ebg-aqap-banks-jlb-cms", new Object[0]), stat, error_info);

        } else if ("3".equals(stat) || "4".equals(stat) || "5".equals(stat)) {     //处理中
            // Stats "3", "4" and "5" keep the payment SUBMITED as still processing.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QryCompanyPaymentImpl_4", "ebg-aqap-banks-jlb-cms", new Object[0]), stat, error_info);
        } else {    //未知
            // Any other stat, including a missing one (null never equals the literals above),
            // becomes UNKNOWN.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QryCompanyPaymentImpl_1", "ebg-aqap-banks-jlb-cms", new Object[0]), stat, error_info);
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
        return ResManager.loadKDString("查询转账交易流水状态 (200205交易)", "QryCompanyPaymentImpl_5", "ebg-aqap-banks-jlb-cms", new Object[0]);
    }

    @Override
    public String recv(InputStream is) {
        // Removes the common wrapper before parse reads the XML.
        return Common.parseRecvMsg(super.recv(is));
    }
}
