/*
 * Sends one same-bank transfer (B2EBankInnerTransfer) and records whether the bank accepted it.
 * match picks same-bank payments that are not salary payments. pack writes that one payment into
 * Body/List/Map with payer, payee, currency, amount and remark. parse reads only the response
 * head: a success code marks the payment SUBMITED, and any other code marks it UNKNOWN. The final
 * outcome is left to the query class that defaultQueryClass returns.
 */
package kd.ebg.aqap.banks.fjhxb.dc.services.payment.samebank;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fjhxb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.fjhxb.dc.services.FJHXB_Packer;
import kd.ebg.aqap.banks.fjhxb.dc.services.FJHXB_Parser;
import kd.ebg.aqap.banks.fjhxb.dc.services.FJHXB_Util;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * B2EBankInnerTransfer
 * 行内转账
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {


    @Override
    public int getBatchSize() {
        // One payment per request, which matches pack reading only the first entry.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo){
        // Salary payments are excluded twice: once by sub-business type and once by the salary
        // check on the payment itself. Only payments that also go to the same bank match.
        return !paymentInfo.getSubBizType().equalsIgnoreCase("pay_for_salary")
                && !UseConvertor.isSalary(paymentInfo)
                && paymentInfo.is2SameBank();
    }

    @Override
    public String pack(BankPayRequest request){
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element Message = new Element("Message");
        // The head uses the payment's bank batch sequence id, unlike the salary query, which
        // generates a fresh sequence.
        Element Head = FJHXB_Packer.buildHead(getBizCode(), paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(Message, Head);

        Element Body = JDomUtils.addChild(Message, "Body");
        //内层数据
        Element body1= JDomUtils.addChild(Body, "List");
        Element body2= JDomUtils.addChild(body1, "Map");
        JDomUtils.addChild(body2, "PayerAcNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body2, "PayerCurrency", paymentInfo.getCurrency());
        JDomUtils.addChild(body2, "PayeeAcNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body2, "PayeeAcName", paymentInfo.getIncomeAccName());
        // Payee currency is copied from the payer currency, so payer and payee currencies are
        // always the same.
        JDomUtils.addChild(body2, "PayeeCurrency", paymentInfo.getCurrency());
        JDomUtils.addChild(body2, "Amount", paymentInfo.getAmount().toString());
        String exp = paymentInfo.getExplanation();
        // When the flag option is on, the detail-sequence id is set first. The remark then becomes
        // that id, the KD flag and the explanation joined together. For example, id D1 and
        // explanation "rent" give D1 + KD_FLAG + "rent".
        if (BankBusinessConfig.isAddKDFlagToPay())
        {
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
            exp = paymentInfo.getBankDetailSeqId() + FJHXB_Util.KD_FLAG + exp ;
        }
        JDomUtils.addChild(body2, "Remark", exp);
        return JDomUtils.root2String(Message, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String bankResponse ) {

        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        Element ebfoRoot = JDomUtils.string2Root(bankResponse, RequestContextUtils.getCharset());

        // 判断成功与否
        BankResponse headRsp = FJHXB_Parser.parserCommonInfo(ebfoRoot);
        String bankStatus = headRsp.getResponseCode();
        // A success code only confirms the bank accepted the request, so the state is SUBMITED
        // rather than SUCCESS. Any other code leaves the state UNKNOWN rather than FAIL, so the
        // later status query decides.
        if (FJHXB_Util.SUCCESS_CODE.equalsIgnoreCase(bankStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PaymentImpl_0", "ebg-aqap-banks-fjhxb-dc"), bankStatus, headRsp.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "PaymentImpl_1", "ebg-aqap-banks-fjhxb-dc"), bankStatus, headRsp.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "B2EBankInnerTransfer";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public void configFactory(ConnectionFactory cf) {
        String uri = "/eweb/B2EBankInnerTransfer.do";
        StringBuilder sb = new StringBuilder();
        // The same URI pattern as the salary query, giving
        // "/eweb/B2EBankInnerTransfer.do?userPassword=p&SIGDATA=1".
        uri = sb.append(uri).append("?").append("userPassword").append("=").append(RequestContextUtils.getBankParameterValue("userPassword")).append("&").append("SIGDATA").append("=1").toString();
        cf.setUri(uri);
        // The URI is set before the parent configuration runs.
        super.configFactory(cf);
    }
}
