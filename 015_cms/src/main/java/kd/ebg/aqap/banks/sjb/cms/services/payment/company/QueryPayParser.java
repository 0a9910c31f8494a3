/*
 * Reads the bank's status reply and maps it to a payment state. The head's response code is
 * checked first. Only when it is 0_0000 is the body's stat field consulted, and its value then
 * chooses the state for every payment in the list.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {
    public static void parseQueryPay(List<PaymentInfo> infos, String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        Element head = ap.getChild("head");
        BankResponse response = TCommon.parseBankResponse(head);
        // A failed query says nothing about the payment itself, so the state is set to UNKNOWN and
        // the body is not read.
        if (!"0_0000".equalsIgnoreCase(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0", "ebg-aqap-banks-sjb-cms", new Object[0]), response.getResponseCode(), response.getResponseMessage());
            return;
        }
        Element body = ap.getChild("body");
        String stat = body.getChildTextTrim("stat"); //交易状态3交往中 9 交易成功 6失败
        body.getChildTextTrim("cert_no");
        body.getChildTextTrim("req_no");
        body.getChildTextTrim("serial_no");
        String error_info = body.getChildTextTrim("error_info");

        // This message is used by the fail, pending and unknown branches. A missing stat or
        // error_info appears in it as the text null.
        String retMsg = String.format(ResManager.loadKDString("银行返回结果[状态：%1$s 说明信息：%2$s]。","QueryPayParser_8","ebg-aqap-banks-sjb-cms",new Object[0]),stat,error_info);

        // Any stat other than 9, 6 or 3 falls to UNKNOWN. This includes a missing stat, because
        // getChildTextTrim returns null and every comparison then fails. In these branches the
        // stored bank code is stat, not the head's response code, and success stores a fixed
        // message instead of retMsg.
        if ("9".equalsIgnoreCase(stat)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_3", "ebg-aqap-banks-sjb-cms", new Object[0]), stat, ResManager.loadKDString("交易成功", "QueryPayParser_3", "ebg-aqap-banks-sjb-cms", new Object[0]));
        } else if ("6".equalsIgnoreCase(stat)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_4", "ebg-aqap-banks-sjb-cms", new Object[0]), stat, retMsg);
        } else if ("3".equalsIgnoreCase(stat)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_5", "ebg-aqap-banks-sjb-cms", new Object[0]), stat, retMsg);
        } else {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0", "ebg-aqap-banks-sjb-cms", new Object[0]), stat, retMsg);
        }

    }

}
