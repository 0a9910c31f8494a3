package kd.ebg.aqap.banks.abc.dc.service;

import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Status queries of single payments: the original request's sequence number (OReqSeqNo) and the
 * payer account identify the payment at the bank.
 */
public class ABC_DC_QueryPacker {

    /**
     * CQRT71 or CQRT04, as the bank setting abc_dc_payStateTrans chooses.
     */
    public static String packPaystate(PaymentInfo paymentInfo) {
        return BankBusinessConfig.isUseCQRT71() ? pack_Paystate_CQRT71(paymentInfo) : packQuery("CQRT04", paymentInfo);
    }

    public static String pack_Paystate_CQRT71(PaymentInfo paymentInfo) {
        return packQuery("CQRT71", paymentInfo);
    }

    /**
     * Overseas payments are also named by the bank's own request number (NUM_SEQ_REQ) that the
     * submission answered.
     */
    public static String pack_Paystate_GQLT16(PaymentInfo paymentInfo) {
        Element root = ABC_DC_Packer.createABCRoot4New("GQLT16", Sequence.genSequence());
        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "OReqSeqNo", paymentInfo.getBankDetailSeqId());
        // This is the bank's reference that the submission answered, normalised by norm.
        JDomUtils.addChild(corp, "NumSeqReq", StringUtils.norm(paymentInfo.getBankRefID()));
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * CQRT04 and CQRT71 share this layout, and only the transaction code differs.
     */
    private static String packQuery(String transCode, PaymentInfo paymentInfo) {
        // Each query gets a new ReqSeqNo. The payment itself is named by OReqSeqNo, the detail
        // number it was sent with.
        Element root = ABC_DC_Packer.createABCRoot4New(transCode, Sequence.genSequence());
        Element cmp = JDomUtils.addChild(root, "Cmp");
        // The payer's number is sent without its province code, which goes in DbProv. DbProv
        // throws for a number whose code cannot be found.
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(paymentInfo.getAccNo()));
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByPaymentInfo(paymentInfo, false));
        JDomUtils.addChild(cmp, "DbCur", paymentInfo.getCurrency());
        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "OReqSeqNo", paymentInfo.getBankDetailSeqId());
        return ABC_DC_Packer.covert2ABCMessage(root);
    }
}
