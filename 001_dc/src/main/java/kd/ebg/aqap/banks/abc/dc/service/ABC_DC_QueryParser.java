/*
 * Turns a single payment's status answer into the payment's state. The XML is cut from its frame
 * and the common head is checked first. Then Cmp/TransSta is mapped to SUCCESS, FAIL, SUBMITED or
 * UNKNOWN through EBGBusinessUtils. parsePaymentState follows the same setting that
 * ABC_DC_QueryPacker.packPaystate used to choose the message kind, and parse_paystate_CQRT71
 * always reads with CQRT71 rules.
 */
package kd.ebg.aqap.banks.abc.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.payment.ABCTransState;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads a status answer (Cmp/TransSta, see ABCTransState) into the payment's state. CQRT04 knows
 * no failure state; with CQRT71 a refused payment (5) fails only when ABC_DC_CQRT71_PARSER is set.
 */
public class ABC_DC_QueryParser {

    /**
     * Reads with CQRT71 rules exactly when isUseCQRT71() is true, the same test packPaystate uses
     * to send CQRT71 instead of CQRT04.
     */
    public static void parsePaymentState(PaymentInfo paymentInfo, String rspStr) {
        parse(paymentInfo, rspStr, BankBusinessConfig.isUseCQRT71());
    }

    public static void parse_paystate_CQRT71(PaymentInfo paymentInfo, String rspStr) {
        parse(paymentInfo, rspStr, true);
    }

    private static void parse(PaymentInfo paymentInfo, String rspStr, boolean cqrt71) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // Any head code but 0000, including "" for a missing RespCode after norm, leaves the
        // payment UNKNOWN with the bank's code and message, so a failed query never fails the
        // payment.
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "ABC_DC_QueryParser_0", "ebg-aqap-banks-abc-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }
        String transSta = StringUtils.norm(JDomUtils.getChildText(root.getChild("Cmp"), "TransSta"));
        // An empty or unlisted TransSta matches no branch below and ends as UNKNOWN.
        String staMsg = ABCTransState.getValue(transSta);
        if ("4".equals(transSta)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "ABC_DC_QueryParser_1", "ebg-aqap-banks-abc-dc", new Object[0]), transSta, staMsg);
        } else if ("5".equals(transSta) && cqrt71 && "true".equalsIgnoreCase(BankBusinessConfig.cqrt71IsFail())) {
            // Status 5 fails the payment only for a CQRT71 answer when cqrt71IsFail() reads "true"
            // in any case; for example, a CQRT04 answer with 5 falls through to UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "ABC_DC_QueryParser_2", "ebg-aqap-banks-abc-dc", new Object[0]), transSta,
                    staMsg + " " + rsp.getResponseMessage());
        } else if ("1".equals(transSta) || "2".equals(transSta) || "3".equals(transSta) || "6".equals(transSta) || "7".equals(transSta)) {
            // Status 6 also puts the wait flag on the payment, so TransSta 6 gives the wait flag
            // plus SUBMITED with code 6.
            if ("6".equals(transSta)) {
                WaitFlagHelper.setWaitFlag(paymentInfo);
            }
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "ABC_DC_QueryParser_3", "ebg-aqap-banks-abc-dc", new Object[0]), transSta, staMsg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "ABC_DC_QueryParser_0", "ebg-aqap-banks-abc-dc", new Object[0]), transSta, staMsg);
        }
    }
}
