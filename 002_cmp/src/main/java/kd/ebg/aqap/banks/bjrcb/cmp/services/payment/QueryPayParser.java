/*
 * Reads the 200205 answer for the first payment of the array. The message is stripped of its
 * prefix and parsed by Parser, and the head's ret_code decides whether the query itself went
 * through. The body's stat then maps to a payment state. The whole array is returned, but only its
 * first entry is updated.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.payment;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bjrcb.cmp.services.Parser;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

import org.jdom2.Element;

/**
 * 付款状态查询解析：stat 9 成功，6 失败，3 处理中；查询本身失败时状态未知。
 */
public class QueryPayParser {

    public EBBankPayResponse parseQueryPay(PaymentInfo[] paymentInfos, String receiveMsg) {
        Element root = Parser.parseReceiveMsg2Doc(receiveMsg).getRootElement();
        Element head = root.getChild("head");
        String ret_code = head.getChildText("ret_code");
        PaymentInfo paymentInfo = paymentInfos[0];
        // Any ret_code other than "0000" leaves the payment UNKNOWN, with ret_code and ret_info as
        // the bank's code and message; the body is not read in this case.
        if (!"0000".equals(ret_code)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知",
                    "QueryPayParser_0", "ebg-aqap-banks-bjrcb-cmp"), ret_code, head.getChildText("ret_info"));
            return new EBBankPayResponse(Arrays.asList(paymentInfos));
        }
        Element body = root.getChild("body");
        String stat = body.getChildTextTrim("stat");
        String errorInfo = body.getChildTextTrim("error_info");
        // In every branch stat and error_info are kept as the bank's code and message. For
        // example, stat "3" gives SUBMITED with code "3", while an unlisted stat such as "7" falls
        // to the last branch and gives UNKNOWN with code "7".
        if ("9".equals(stat)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功",
                    "QueryPayParser_1", "ebg-aqap-banks-bjrcb-cmp"), stat, errorInfo);
        } else if ("6".equals(stat)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败",
                    "QueryPayParser_2", "ebg-aqap-banks-bjrcb-cmp"), stat, errorInfo);
        } else if ("3".equals(stat)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中",
                    "QueryPayParser_3", "ebg-aqap-banks-bjrcb-cmp"), stat, errorInfo);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知",
                    "QueryPayParser_0", "ebg-aqap-banks-bjrcb-cmp"), stat, errorInfo);
        }
        return new EBBankPayResponse(Arrays.asList(paymentInfos));
    }
}
