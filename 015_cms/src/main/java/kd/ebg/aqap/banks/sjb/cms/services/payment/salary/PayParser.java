/*
 * Reads the bank's reply to a salary batch submission and sets one state for every payment in the
 * batch. The state depends only on the response code that TCommon takes from the XML head. This
 * gives no per-payment result; the result of each payment is set later by the query parser.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.salary;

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

        // Only "0_0000" marks the batch as SUBMITED (being processed by the bank). Any other code
        // makes every payment UNKNOWN rather than FAIL, and the bank's code and message are stored
        // with that state.
        if ("0_0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PayParser_5", "ebg-aqap-banks-sjb-cms", new Object[0]),
                    response.getResponseCode(), response.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "PayParser_4", "ebg-aqap-banks-sjb-cms", new Object[0]),
                    response.getResponseCode(), response.getResponseMessage());
        }
    }
}
