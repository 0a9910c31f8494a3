/*
 * Reads the bank's immediate reply to a payment and sets the state of every given payment from the
 * head's response code alone, without reading the body.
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

public class PayParser {
    public static void parsePay(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        Element head = ap.getChild("head");
        BankResponse response = TCommon.parseBankResponse(head);
        // Only code 0_0000, matched ignoring case, means the bank accepted the payment, which is
        // then marked SUBMITED as still in processing rather than SUCCESS. Any other code yields
        // UNKNOWN, not FAIL, so the status query decides the outcome. The bank's code and message
        // are stored in both cases.
        if ("0_0000".equalsIgnoreCase(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_5", "ebg-aqap-banks-sjb-cms", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "PayParser_4", "ebg-aqap-banks-sjb-cms", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        }
    }
}
