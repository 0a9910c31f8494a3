/*
 * Reads the bank's reply to an allocation transfer and sets the same state on every payment in the
 * list. The head is turned into a BankResponse through TCommon, and the body's stat then decides
 * between success, failure and unknown.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.allocation;

import java.util.List;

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
        /** * 获得根元素对象 */
        Element ap = JDomUtils.string2Root(rspStr, encoding);

        //报文头部
        Element head = ap.getChild("head");
        BankResponse response = TCommon.parseBankResponse(head);
        //body
        Element body =  ap.getChild("body");
        // Read before the response code is checked; if the body or stat is absent, stat is null.
        String stat = body == null ? null : body.getChildTextTrim("stat");

        // Only code 0_0000 lets stat decide; any other code marks all payments UNKNOWN and records
        // the response code as the bank status.
        if ("0_0000".equals(response.getResponseCode())) {
            // stat "9" gives SUCCESS and "6" gives FAIL, and any other value, null included, gives
            // UNKNOWN. These codes differ from QueryPayParser, where "6" means success and "9"
            // means still processing.
            if ("9".equals(stat)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,"",stat, response.getResponseMessage());
            }else if("6".equals(stat)) {
            	EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,"",stat, response.getResponseMessage());
            }else{
            	EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,"",stat, response.getResponseMessage());
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,"",response.getResponseCode(), response.getResponseMessage());
        }
    }

}
