/*
 * Maps the bank's reply to a company payment status query onto the given payments. The reply text
 * is cut to start at its "<ap>" element, parsed as XML, and its response code is checked first;
 * any code other than "0_0000" marks every payment unknown. The body's req_no must then equal the
 * first payment's bank detail sequence id, or all payments stay unknown. Finally the body's stat
 * code sets one state for the whole list: "6" fail, "9" success, "3" submitted, anything else
 * unknown.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsb.dc.HSB_DCSeqState;
import kd.ebg.aqap.banks.hsb.dc.HSB_DC_Parser;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {
    public static EBBankPayResponse parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        // Drops any text before the first "<ap>" tag so only the XML reaches the parser; if the
        // tag is absent, indexOf returns -1 and substring throws.
        rspStr = rspStr.substring(rspStr.indexOf("<ap>"));
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = HSB_DC_Parser.parseResponeCode(root);
        // The head-level code is checked before the body is read, so a rejected request never
        // reaches the body fields.
        if (!"0_0000".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0",
                    "ebg-aqap-banks-hsb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element body = root.getChild("body");
        String reqNo = body.getChildTextTrim("req_no");
        String ret_code = body.getChildTextTrim("stat");
        String error_info = body.getChildTextTrim("error_info");
        // Only the first payment's sequence id is compared, yet every state written below goes to
        // the whole list.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // A mismatch, e.g. sent id A1 but req_no A2, means the reply describes another request, so
        // no status is taken from it and the message names both ids.
        if (!paymentInfo.getBankDetailSeqId().equalsIgnoreCase(reqNo)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "",
                    String.format(ResManager.loadKDString("交易结果未知交易流水号[%1$s]与返回流水[%2$s]不一致，无法确定交易状态",
                            "QueryPayParser_12", "ebg-aqap-banks-hsb-dc", new Object[0]), paymentInfo.getBankDetailSeqId(), reqNo));
            return new EBBankPayResponse(paymentInfos);
        }
        String stateMsg = HSB_DCSeqState.getByStateID(ret_code);
        // Combines the raw stat code, its description from HSB_DCSeqState and error_info; the
        // fail, submitted and unknown branches use it as the message, while the success branch
        // uses a fixed text instead.
        String eMsg = String.format(ResManager.loadKDString("银行返回结果[状态码:%1$s,状态码描述:%2$s,错误描述:%3$s]",
                "QueryPayParser_13", "ebg-aqap-banks-hsb-dc", new Object[0]), ret_code, stateMsg, error_info);
        if ("6".equalsIgnoreCase(ret_code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_7",
                    "ebg-aqap-banks-hsb-dc", new Object[0]), ret_code, eMsg);
        } else if ("9".equalsIgnoreCase(ret_code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_8",
                    "ebg-aqap-banks-hsb-dc", new Object[0]), ret_code, ResManager.loadKDString("交易成功", "QueryPayParser_8",
                    "ebg-aqap-banks-hsb-dc", new Object[0]));
        } else if ("3".equalsIgnoreCase(ret_code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_9",
                    "ebg-aqap-banks-hsb-dc", new Object[0]), ret_code, eMsg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0",
                    "ebg-aqap-banks-hsb-dc", new Object[0]), ret_code, eMsg);
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
