/*
 * Sends one same-bank transfer as a B2eInnerTransfer request and records whether the bank took it.
 * pack writes the head with the login fields and the batch sequence, then the payer, payee, amount
 * and note, with addPayeeBank as the slot where the cross-bank subclass adds the payee bank. parse
 * maps a header error to UNKNOWN, an accepted record to SUBMITED and a rejected one to FAIL; the
 * final result is left to QueryPayImpl. match picks payments of sub type pay that go to the same
 * bank.
 */
package kd.ebg.aqap.banks.tccb.dc.services.payment.inner;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.tccb.dc.services.payment.QueryPayImpl;
import kd.ebg.aqap.banks.tccb.dc.utils.TCommon;
import kd.ebg.aqap.banks.tccb.dc.utils.TPacker;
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
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 行内转账（B2eInnerTransfer）：一笔一包，transID 为银行明细流水号，结果由 QueryPayImpl 查证。
 */
public class InnerBankPayImpl extends AbstractPayImpl implements IPay {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(InnerBankPayImpl.class);

    @Override
    public int getBatchSize() {
        // One payment per package; pack and parse use only the first payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        String d = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        Element transaction = TPacker.createCommonHead(getBizCode(),
                RequestContextUtils.getBankParameterValue("userID"),
                RequestContextUtils.getBankParameterValue("userPassword"),
                RequestContextUtils.getBankParameterValue("operatorID"),
                info.getBankBatchSeqID(), "1", d);
        Element record = JDomUtils.addChild(JDomUtils.addChild(transaction, "RequestBody"), "RequestRecord");
        // The bank detail number becomes transID, the key QueryPayImpl later queries by.
        JDomUtils.addChild(record, "transID", info.getBankDetailSeqID());
        JDomUtils.addChild(record, "PayAcctNo", info.getAccNo());
        JDomUtils.addChild(record, "PayAcctName", info.getAccName());
        JDomUtils.addChild(record, "RecvAcctNo", info.getIncomeAccNo());
        JDomUtils.addChild(record, "RecvAcctName", info.getIncomeAccName());
        // Called between RecvAcctName and Amount, so fields a subclass adds sit at that place in
        // the record.
        addPayeeBank(record, info);
        // toPlainString keeps large or scaled amounts out of exponent notation, e.g. 1E+3 is
        // written 1000.
        JDomUtils.addChild(record, "Amount", info.getAmount().toPlainString());
        JDomUtils.addChild(record, "Note", info.getExplanation());
        String xml = JDomUtils.root2String(transaction, RequestContextUtils.getCharset());
        // Logs the description and batch number once the XML is built.
        log.info("---" + getBizDesc() + ":" + info.getBankBatchSeqID());
        return xml;
    }

    /**
     * 行内转账不送收款行；跨行转账在此加上收款行信息。
     */
    protected void addPayeeBank(Element record, PaymentInfo info) {
    }

    /**
     * 受理成功为银行处理中，交由查证确认；银行拒绝的为失败。
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        Element transaction = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse head = TCommon.parseBankResponse(transaction.getChild("RespondHeader"));
        // A header error gives UNKNOWN, not FAIL, and no exception, unlike QueryPayImpl, which
        // throws on a bad header.
        if (!"0000".equals(head.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, head.getResponseMessage(), head.getResponseCode(), head.getResponseMessage());
            return new EBBankPayResponse(infos);
        }
        Element record = transaction.getChild("RespondBody").getChild("RespondRecord");
        String returnCode = record.getChildTextTrim("returnCode");
        String returnInfo = record.getChildTextTrim("returnInfo");
        // 0000 means only accepted: the state is SUBMITED and SUCCESS comes from the query.
        if ("0000".equals(returnCode)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理。", "InnerBankPayImpl_0", "ebg-aqap-banks-tccb-dc", new Object[0]), returnCode, returnInfo);
        } else {
            // Any other return code is a rejection, stored as FAIL with the bank's code and text.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, returnInfo, returnCode, returnInfo);
        }
        return new EBBankPayResponse(infos);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The URL is chosen by the key pay.
        factory.setUri(TPacker.getHttpUrl("pay"));
        factory.setHttpHeader("content-type", "text/xml; charset=" + TCommon.getEncoding());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Both sub type pay (any case) and is2SameBank must hold; cross-bank payments are left to
        // other services.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2SameBank();
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "B2eInnerTransfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("行内转账", "InnerBankPayImpl_1", "ebg-aqap-banks-tccb-dc", new Object[0]);
    }
}
