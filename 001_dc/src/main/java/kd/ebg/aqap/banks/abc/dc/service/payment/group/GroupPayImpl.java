/*
 * Builds and reads the single-item CFRT01 transfer message for payments whose sub-business type is
 * "pay" and whose payer and payee accounts BankBusinessConfig.isGroupAcntPoolTransfer accepts.
 * pack allows at most one PaymentInfo and hands it to createMessage. createMessage writes an XML
 * tree with the amount, a Cmp block of debit and credit accounts and a Corp block of names and
 * texts, and stores the detail sequence id on the payment as its bank batch id. parse reads the
 * reply header and wait flag and sets the state on that same PaymentInfo. Later status checks go
 * to GroupQueryPayImpl.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.group;

import java.io.OutputStream;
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
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFieldConstants;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class GroupPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    /**
     * One payment per call, which matches pack throwing when it gets more than one.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * After submission, status queries for these payments are built and read by GroupQueryPayImpl.
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return GroupQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "zhang san";
    }

    @Override
    public String getBizCode() {
        return "CFRT01";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款:6.4集团内汇兑-单笔 (CFRT01交易)。",
                "GroupPayImpl_0", "ebg-aqap-banks-abc-dc");
    }

    /**
     * Both checks must pass: the sub-business type equals "pay" in any letter case, and the
     * account pair counts as a group account-pool transfer.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType())
                && BankBusinessConfig.isGroupAcntPoolTransfer(paymentInfo.getAccNo(), paymentInfo.getIncomeAccNo());
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfo = request.getPaymentInfoAsArray();
        // With zero payments this check passes, and paymentInfo[0] then throws
        // ArrayIndexOutOfBoundsException.
        if (paymentInfo.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行的集团内汇兑-单笔 (CFRT01交易)支付业务不支持批量。",
                    "GroupPayImpl_1", "ebg-aqap-banks-abc-dc"));
        }

        return createMessage(paymentInfo[0]);
    }


    private static String createMessage(PaymentInfo pi) {
        // The root header carries business code CFRT01 and the detail sequence id, and the next
        // line stores that same id on the payment as BANK_BATCH_SEQ_ID.
        Element root = ABC_DC_Packer.createABCRoot4New("CFRT01", pi.getBankDetailSeqId());

        PaymentInfoSysFiled.set(pi, PaymentInfoSysFieldConstants.BANK_BATCH_SEQ_ID, pi.getBankDetailSeqId());
        // 交易信息
        String amout = pi.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        // The amount is rounded half-up to two decimals before it is written, so 12.345 becomes
        // "12.35" and 7 becomes "7.00".
        JDomUtils.addChild(root, "Amt", amout);

        // 对公对公
        Element cmp = JDomUtils.addChild(root, "Cmp");
        // The debit side gets the area code with false passed and the payer account from getAccNo,
        // while the credit side below uses true.
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByPaymentInfo(pi, false));
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(pi.getAccNo()));
        JDomUtils.addChild(cmp, "DbLogAccNo", ""); // 借方子账号
        JDomUtils.addChild(cmp, "DbCur", pi.getCurrency());
        // For another-bank payee, CrProv is still written, but as an empty element.
        if (pi.getSameBank()) {
            JDomUtils.addChild(cmp, "CrProv", AcntNumberHelper.getAreaCodeByPaymentInfo(pi, true));
        } else {
            JDomUtils.addChild(cmp, "CrProv", "");
        }
        String incomeAccNo = pi.getIncomeAccNo();
        // 本地本行交易用15位或19位,跨行用24位
        if (pi.getSameBank()) {
            // Only a same-bank payee account goes through fixAccNoTo15Or19; for another bank the
            // number is sent exactly as entered.
            incomeAccNo = AcntNumberHelper.fixAccNoTo15Or19(incomeAccNo);
        }
        JDomUtils.addChild(cmp, "CrAccNo", incomeAccNo);
        JDomUtils.addChild(cmp, "CrLogAccNo", ""); // 贷方子账号
        JDomUtils.addChild(cmp, "CrCur", pi.getCurrency());// 现汇账户
        // ConFlag is the constant "1" on every message.
        JDomUtils.addChild(cmp, "ConFlag", "1"); // 一个借方多个贷方

        Element corp = JDomUtils.addChild(root, "Corp");
        // OthBankFlag is "0" only for a same-bank payment that is not an inner-pool transfer. A
        // same-bank inner-pool transfer gets "1", and so does any other-bank payment.
        if (pi.getSameBank() && BankBusinessConfig.isInnerPoolTransfer(pi.getAccNo(), pi.getIncomeAccNo())) {
            JDomUtils.addChild(corp, "OthBankFlag", "1");
        } else {
            JDomUtils.addChild(corp, "OthBankFlag", pi.getSameBank() ? "0" : "1");
        }
        JDomUtils.addChild(corp, "CrAccName", pi.getIncomeAccName());
        JDomUtils.addChild(corp, "DbAccName", pi.getAccName());
        JDomUtils.addChild(corp, "WhyUse", pi.getUseCn()); // 用途

        String exp = pi.getExplanation();
        // The explanation goes through MessageUtil.getFixed30PostScript before it becomes the
        // postscript.
        JDomUtils.addChild(corp, "Postscript", MessageUtil.getFixed30PostScript(exp)); // 附言

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] ps = request.getPaymentInfoAsArray();
        // Only the first payment is read, which relies on pack having allowed just one.
        PaymentInfo p = ps[0];

        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // A missing or empty response code leaves the payment UNKNOWN and returns before the wait
        // flag is read.
        if (StrUtil.isEmpty(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(p,
                    PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。",
                            "GroupPayImpl_2", "ebg-aqap-banks-abc-dc"),
                    rsp.getResponseCode(),
                    rsp.getResponseMessage());
            return new EBBankPayResponse(request.getPaymentInfos());
        }
        String WaitFlag = ABC_DC_Parser.parseWaitFlagMsg(root);
        // WaitFlagHelper is only called when a wait flag is present. The same flag value is also
        // passed as the last argument of the success state below.
        if (!StrUtil.isEmpty(WaitFlag)) {
            WaitFlagHelper.parseWaitFlag(root, p);
        }
        // "0000" marks the payment SUBMITED with an empty code. "9999" or "CICS" leaves it
        // UNKNOWN, and any other code is also left UNKNOWN rather than marked failed.
        if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(p,
                    PaymentState.SUBMITED,
                    ResManager.loadKDString("农行已受理",
                            "GroupPayImpl_3", "ebg-aqap-banks-abc-dc"),
                    "",
                    WaitFlag);
        } else if ("9999".equalsIgnoreCase(rsp.getResponseCode()) || "CICS".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(p,
                    PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确定",
                            "GroupPayImpl_4", "ebg-aqap-banks-abc-dc"),
                    rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(p,
                    PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回未知状态。",
                            "GroupPayImpl_5", "ebg-aqap-banks-abc-dc"),
                    rsp.getResponseCode(),
                    rsp.getResponseMessage());
        }

        // The response wraps the request's own payment list, whose first element was updated in
        // place above.
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
