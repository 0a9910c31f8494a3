/*
 * Builds and reads the single-item CFRT73 message for any payment that the inherited isIncome
 * accepts. Compared with an ordinary transfer, the roles are swapped: the account from
 * getIncomeAccNo is written as the debit side, and the account from getAccNo as the credit side.
 * pack allows one PaymentInfo and hands it to createMessage. parse maps the reply code onto that
 * payment's state. Status follow-ups go through IncomeQueryPayImpl.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.income;

import java.io.OutputStream;
import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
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

public class IncomePayImpl extends AbstractPayImpl implements IPay {

    @Override
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return IncomeQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "zhang san";
    }

    @Override
    public String getBizCode() {
        return "CFRT73";
    }

    @Override
    public String getBizDesc() {
        return  ResManager.loadKDString("付款:  单笔代扣 (CFRT73交易)",
                "IncomePayImpl_0", "ebg-aqap-banks-abc-dc");
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Selection rests entirely on the inherited isIncome check, with no sub-business-type
        // test.
        return isIncome(paymentInfo);
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();

        // The else branch also receives an empty array, and paymentInfos[0] then throws
        // ArrayIndexOutOfBoundsException.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行的 单笔代扣 (CFRT73交易)支付业务不支持批量",
                    "IncomePayImpl_1", "ebg-aqap-banks-abc-dc"));
        } else {
            return createMessage(paymentInfos[0]);
        }
    }


    private static String createMessage(PaymentInfo pi) {
        Element root = ABC_DC_Packer.createABCRoot4New("CFRT73", pi.getBankDetailSeqId());
        // The detail sequence id is used both in the root header and as the payment's
        // BANK_BATCH_SEQ_ID.
        PaymentInfoSysFiled.set(pi, PaymentInfoSysFieldConstants.BANK_BATCH_SEQ_ID, pi.getBankDetailSeqId());
        // 交易信息
        String amout = pi.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        // The amount is rounded half-up to two decimals, so 0.005 becomes "0.01".
        JDomUtils.addChild(root, "Amt", amout);

        // 对公对公
        Element cmp = JDomUtils.addChild(root, "Cmp");

        String incomeAccNo = pi.getIncomeAccNo();
        // The account being debited is the income account, normalised only when it is at the same
        // bank.
        if (pi.getSameBank()) {
            //支票账号是15位或19位，现汇账号是15位（本地本行，代付身份证账号） 或者24位（跨行现汇）
            incomeAccNo = AcntNumberHelper.fixAccNoTo15Or19(incomeAccNo);
        }
        JDomUtils.addChild(cmp, "DbAccNo", incomeAccNo);
        // DbProv is written only for a same-bank, non-individual debit account; in every other
        // case the element is left out entirely.
        if (!pi.getIndividual() && pi.getSameBank()) {
            JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByPaymentInfo(pi, true));
        }

        JDomUtils.addChild(cmp, "DbCur", pi.getCurrency());
        // The credit account from getAccNo always goes through fixAccNoTo15Or19, and its area code
        // is taken with false passed.
        JDomUtils.addChild(cmp, "CrAccNo", AcntNumberHelper.fixAccNoTo15Or19(pi.getAccNo()));
        JDomUtils.addChild(cmp, "CrProv", AcntNumberHelper.getAreaCodeByPaymentInfo(pi, false));
        JDomUtils.addChild(cmp, "CrCur", pi.getCurrency());
        JDomUtils.addChild(cmp, "CrLogAccNo", "");

        Element corp = JDomUtils.addChild(root, "Corp");
        // The names are swapped in the same way as the accounts: DbAccName comes from the income
        // side.
        JDomUtils.addChild(corp, "DbAccName", pi.getIncomeAccName());
        JDomUtils.addChild(corp, "CrAccName", pi.getAccName());
        // CshDraFlag, SpAccInd and ExchangeType are fixed constants on every message.
        JDomUtils.addChild(corp, "CshDraFlag", "0");
        JDomUtils.addChild(corp, "SpAccInd", "1");
        JDomUtils.addChild(corp, "ExchangeType", "000000");

        String exp = pi.getExplanation();
        // The postscript is the explanation passed through getFixed30PostScript.
        JDomUtils.addChild(corp, "Postscript", MessageUtil.getFixed30PostScript(exp));
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] ps = request.getPaymentInfoAsArray();
        PaymentInfo p = ps[0];

        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);

        // An empty or missing response code leaves the payment UNKNOWN. Because the branches form
        // a single chain, no wait flag is read in that case.
        if (StrUtil.isEmpty(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(p,
                    PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。",
                            "IncomePayImpl_2", "ebg-aqap-banks-abc-dc"),
                    rsp.getResponseCode(),
                    rsp.getResponseMessage());

        } else if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            // The wait flag is only handled on "0000". Here WaitFlagHelper is called even when the
            // flag is empty, and the flag is also passed as the last argument of SUBMITED.
            WaitFlagHelper.parseWaitFlag(root, p);
            String WaitFlag = ABC_DC_Parser.parseWaitFlagMsg(root); //暂存交易等待标志
            EBGBusinessUtils.setPaymentState(p,
                    PaymentState.SUBMITED,
                    ResManager.loadKDString("农行已受理",
                            "IncomePayImpl_3", "ebg-aqap-banks-abc-dc"),
                    "",
                    WaitFlag);
        } else if ("9999".equalsIgnoreCase(rsp.getResponseCode()) || "CICS".equalsIgnoreCase(rsp.getResponseCode())) {
            // "9999" or "CICS" leaves the outcome undetermined, so the payment stays UNKNOWN.
            EBGBusinessUtils.setPaymentState(p,
                    PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确定",
                            "IncomePayImpl_4", "ebg-aqap-banks-abc-dc"),
                    rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            // Any other non-empty code marks the payment FAIL, with the bank's code and message
            // attached.
            EBGBusinessUtils.setPaymentState(p,
                    PaymentState.FAIL,
                    ResManager.loadKDString("交易失败",
                            "IncomePayImpl_5", "ebg-aqap-banks-abc-dc"),
                    rsp.getResponseCode(),
                    rsp.getResponseMessage());
        }

        // The request's own payment list, with its first element updated in place, is returned.
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
