/*
 * Builds and reads the single-payment CFRT07 agent transfer message for this bank. pack takes the
 * first PaymentInfo of the request, fills the account fields (Cmp) and the payee and flag fields
 * (Corp), then serialises the tree through ABC_DC_Packer. parse reads the reply header with
 * ABC_DC_Parser and writes a PaymentState onto that same PaymentInfo. AgentQueryPayImpl, returned
 * as the default query class, follows up on the payment's status. Because the batch size is 1,
 * both methods read only index 0.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.agent;

import java.util.List;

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
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class AgentPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AgentQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CFRT07";
    }

    @Override
    public String getBizDesc() {
        return "agentPay";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Always false, so matching never picks this class for a payment.
        return false;
    }

    @Override
    public String pack(BankPayRequest request){
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        //build xml DOM tree, start from REQ node
        Element ROOT = ABC_DC_Packer.createABCRoot4New("CFRT07", paymentInfo.getBankDetailSeqId());
        //Body
        Element Body = ROOT;
        // Body is the same element as ROOT, so Amt and Cmp sit directly under the root. The amount
        // is written by string concatenation, and no scale is set here.
        JDomUtils.addChild(Body, "Amt", paymentInfo.getAmount() + "");

        Element Cmp = JDomUtils.addChild(Body, "Cmp");
        // The payer account is normalised by AcntNumberHelper. The area-code flag is false on the
        // payer side here and true for CrProv below, which selects the side the area code is taken
        // for.
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(paymentInfo.getAccNo()));
        JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByPaymentInfo(paymentInfo, false));
        JDomUtils.addChild(Cmp, "DbCur", paymentInfo.getCurrency());
        // The payer's logical account is always sent empty.
        JDomUtils.addChild(Cmp, "DbLogAccNo", "");
        String CRACCNO = paymentInfo.getIncomeAccNo();
        String CrLogAccNo =null;
        // 行内收款账号可能带有逻辑账号，需拆分
        if(paymentInfo.is2SameBank()){
            // A same-bank payee account can carry a logical account. At 27 characters, the first
            // two are dropped, characters 2 to 16 become the 15-character account, and the last 10
            // become the logical account.
            if(CRACCNO.length()==27) {
                CrLogAccNo = CRACCNO.substring(17);
                CRACCNO = CRACCNO.substring(2,17);
            }
            else if(CRACCNO.length()==25) {
                CrLogAccNo = CRACCNO.substring(15);
                CRACCNO = CRACCNO.substring(0,15);
            } else {
                // Any other same-bank length is normalised. Cross-bank payee accounts are sent
                // exactly as given.
                CRACCNO =  AcntNumberHelper.fixAccNoTo15Or19(CRACCNO);
            }
        }
        JDomUtils.addChild(Cmp, "CrAccNo", CRACCNO);
        // Stays null unless one of the two split cases above ran.
        JDomUtils.addChild(Cmp, "CrLogAccNo", CrLogAccNo);
        JDomUtils.addChild(Cmp, "CrCur", paymentInfo.getCurrency());
        JDomUtils.addChild(Cmp, "ConFlag", "1");//三方协议标识
        // This tests the final CRACCNO. After a 25- or 27-character split the account has 15
        // characters, so the area code is filled. A 19-character same-bank account or any
        // cross-bank payee gets an empty CrProv.
        if(paymentInfo.is2SameBank()&&CRACCNO.length()!=19)
            JDomUtils.addChild(Cmp, "CrProv", AcntNumberHelper.getAreaCodeByPaymentInfo(paymentInfo, true));
        else
            JDomUtils.addChild(Cmp, "CrProv", "");
        Element Corp = ABC_DC_Packer.packCorp(ROOT);
        //加急标志
        JDomUtils.addChild(Corp, "UrgencyFlag", paymentInfo.is2Urgent() ? "1" : "0");
        // Pool membership is checked with the payer account and the already split or normalised
        // payee account, so this must run after the block above.
        boolean isinnerLoopTrans = BankBusinessConfig.isInnerPoolTransfer(paymentInfo.getAccNo(),CRACCNO);
        // Net result: 0 only for a same-bank payment outside the pool. Pool transfers and
        // cross-bank payments both send 1.
        if(paymentInfo.is2SameBank()&&isinnerLoopTrans)
            JDomUtils.addChild(Corp, "OthBankFlag", "1");//资金池内部转账为1
        else
            JDomUtils.addChild(Corp, "OthBankFlag", paymentInfo.is2SameBank()?"0":"1");//0为行内，1为跨行
        JDomUtils.addChild(Corp, "DbBankName", paymentInfo.getBankName());  //付款方开户银行
        JDomUtils.addChild(Corp, "CrAccName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(Corp, "CrBankName", paymentInfo.getIncomeBankName());
        // The payee CNAPS code is added only for cross-bank payments. Same-bank messages omit this
        // element.
        if(!paymentInfo.is2SameBank())
            JDomUtils.addChild(Corp, "CrBankNo", paymentInfo.getIncomeCnaps());  //收款方联行号
        JDomUtils.addChild(Corp, "DbAccName", paymentInfo.getAccName());
        // WaitFlag follows the bank configuration, not the payment.
        if(BankBusinessConfig.isWaitFlag()){
            JDomUtils.addChild(Corp, "WaitFlag", "1");
        }else{
            JDomUtils.addChild(Corp, "WaitFlag", "0");
        }
        JDomUtils.addChild(Corp, "SubAccNo", paymentInfo.getAgentAccNo());
        JDomUtils.addChild(Corp, "SubAccName", paymentInfo.getAgentAccName());
        String exp = paymentInfo.getExplanation();
        // The explanation is passed to MessageUtil.getFixedPostScript with length 29.
        JDomUtils.addChild(Corp, "Postscript", MessageUtil.getFixedPostScript(exp,29));
        return ABC_DC_Packer.covert2ABCMessage(ROOT);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);

        Element ROOT = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(ROOT);
        // Without a response code, the payment is left UNKNOWN and parse returns at once, skipping
        // the wait-flag handling.
        if (StringUtils.isEmpty(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。", "CompanyPayImpl_2", "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // A non-empty wait-flag message is handed to WaitFlagHelper with the payment before the
        // code check, so one of the setPaymentState calls below always runs after it.
        String WaitFlag = ABC_DC_Parser.parseWaitFlagMsg(ROOT);
        if(!StringUtils.isEmpty(WaitFlag))
            WaitFlagHelper.parseWaitFlag(ROOT,paymentInfo);
        // Codes are compared case-sensitively here. 0000 means accepted: the state is SUBMITED,
        // with the wait-flag text passed as the message argument.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("农行已受理", "CompanyPayImpl_3", "ebg-aqap-banks-abc-dc", new Object[0]), "", WaitFlag);
        }
        else if ("9999".equals(rsp.getResponseCode())||"CICS".equals(rsp.getResponseCode())) {
            // 9999 and CICS mean the outcome is undetermined, so the payment stays UNKNOWN for the
            // query step.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确定", "CompanyPayImpl_4", "ebg-aqap-banks-abc-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // Any other code is also UNKNOWN and is recorded with the bank's code and message.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回未知状态。", "CompanyPayImpl_5", "ebg-aqap-banks-abc-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

}
