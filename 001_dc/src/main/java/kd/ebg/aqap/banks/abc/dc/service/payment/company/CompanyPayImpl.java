/*
 * Builds and reads the CFRT02 message for one company payment. pack fills the common head, the
 * amount, the payer and payee accounts under Cmp, and the names, bank and postscript under Corp,
 * then frames the message with ABC_DC_Packer. parse reads only the head code and the wait flag, so
 * the payment ends as SUBMITED or UNKNOWN and never as SUCCESS or FAIL here.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.company;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.WaitFlagHelper;
import kd.ebg.aqap.banks.abc.dc.utils.MessageUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Single payment to a company account, at this bank or another (CFRT02). The bank only accepts it
 * here; its outcome comes from the status query.
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "CFRT02";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔对公付款 (CFRT02交易)", "CompanyPayImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Any pay to a payee that is not an individual is taken, unless the two accounts form a
        // group account pool transfer.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !paymentInfo.is2Individual()
                && !BankBusinessConfig.isGroupAcntPoolTransfer(paymentInfo.getAccNo(), paymentInfo.getIncomeAccNo());
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // A request with more than one payment throws a service exception naming CFRT02.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("农行的%s交易不支持批量。", "CompanyPayImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]), getBizCode()));
        }
        PaymentInfo pi = paymentInfos[0];
        Element root = ABC_DC_Packer.createABCRoot4New(getBizCode(), pi.getBankDetailSeqId());
        // The amount is rounded half-up to two decimals; for example, 12.345 becomes 12.35 and 100
        // becomes 100.00.
        JDomUtils.addChild(root, "Amt", pi.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        Element cmp = JDomUtils.addChild(root, "Cmp");
        // A 17-digit payer number drops its first two digits, so 12345678901234567 is sent as
        // 345678901234567, while DbProv carries the province code.
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(pi.getAccNo()));
        // Throws when the payer has no area code, no 17-digit number and no stored account with a
        // code, unless the number has 19 digits.
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByPaymentInfo(pi, false));
        JDomUtils.addChild(cmp, "DbCur", pi.getCurrency());
        JDomUtils.addChild(cmp, "DbLogAccNo", "");
        boolean sameBank = pi.is2SameBank();
        // 本行账号拆出省市代码，他行账号原样上送
        JDomUtils.addChild(cmp, "CrAccNo", sameBank ? AcntNumberHelper.fixAccNoTo15Or19(pi.getIncomeAccNo()) : pi.getIncomeAccNo());
        // The payee lookup skips the stored-account search, so a same-bank 15-digit payee without
        // an area code throws.
        JDomUtils.addChild(cmp, "CrProv", sameBank ? AcntNumberHelper.getAreaCodeByPaymentInfo(pi, true) : "");
        JDomUtils.addChild(cmp, "CrCur", pi.getCurrency());
        JDomUtils.addChild(cmp, "CrLogAccNo", "");
        JDomUtils.addChild(cmp, "ConFlag", "1");

        Element corp = ABC_DC_Packer.packCorp(root);
        JDomUtils.addChild(corp, "UrgencyFlag", pi.is2Urgent() ? "1" : "0");
        boolean innerPool = sameBank && BankBusinessConfig.isInnerPoolTransfer(pi.getAccNo(), pi.getIncomeAccNo());
        // OthBankFlag is 0 only for a same-bank payment outside an inner pool; a same-bank pool
        // transfer is flagged 1, like a payment to another bank.
        JDomUtils.addChild(corp, "OthBankFlag", sameBank && !innerPool ? "0" : "1");
        JDomUtils.addChild(corp, "DbAccName", pi.getAccName());
        JDomUtils.addChild(corp, "CrAccName", pi.getIncomeAccName());
        JDomUtils.addChild(corp, "CrBankName", pi.getIncomeBankName());
        if (!sameBank) {
            // The CNAPS number is sent only for a payee at another bank.
            JDomUtils.addChild(corp, "CrBankNo", pi.getIncomeCnaps());
        }
        JDomUtils.addChild(corp, "WhyUse", pi.getUseCn());
        String exp = pi.getExplanation();
        // With the KD flag on, the postscript begins with the detail id and _KD_, so id S1 and
        // text rent give S1_KD_rent before getFixed30PostScript shapes it.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            exp = pi.getBankDetailSeqId() + "_KD_" + StringUtils.norm(exp);
        }
        JDomUtils.addChild(corp, "Postscript", MessageUtil.getFixed30PostScript(exp));
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo paymentInfo = request.getPaymentInfoAsArray()[0];
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // An empty code stops parsing as UNKNOWN, and the wait flag is not read in that case.
        if (StringUtils.isEmpty(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。", "CompanyPayImpl_2", "ebg-aqap-banks-abc-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(request.getPaymentInfos());
        }
        String waitFlag = ABC_DC_Parser.parseWaitFlagMsg(root);
        // A Corp/WaitFlag of 1 records the wait on the payment whatever the head code is.
        if (StringUtils.isNotEmpty(waitFlag)) {
            WaitFlagHelper.parseWaitFlag(root, paymentInfo);
        }
        // 0000只表示银行已受理，结果以状态查询为准；其他返回码同样待查询确认
        if ("0000".equals(rsp.getResponseCode())) {
            // The code is left empty, and the message is the wait marker, or "" when there is
            // none.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                    ResManager.loadKDString("农行已受理", "CompanyPayImpl_3", "ebg-aqap-banks-abc-dc", new Object[0]), "", waitFlag);
        } else if ("9999".equals(rsp.getResponseCode()) || "CICS".equals(rsp.getResponseCode())) {
            // 9999 and CICS count as undetermined, and every other code gets its own unknown
            // message.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确定", "CompanyPayImpl_4", "ebg-aqap-banks-abc-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回未知状态。", "CompanyPayImpl_5", "ebg-aqap-banks-abc-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
