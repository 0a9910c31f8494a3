/*
 * Turns the bank's 300216 reply into payment states. The text from the first <ap> tag is parsed as
 * XML in the request charset, HSB_DC_Parser extracts the code and message, and every payment in
 * the list gets the same state.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.allocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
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

public class PayParser {
    public static EBBankPayResponse parsePay(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        String charset = RequestContextUtils.getCharset();
        // Drops anything before the <ap> root; if the reply has no <ap>, indexOf gives -1 and
        // substring throws StringIndexOutOfBoundsException.
        rspStr = rspStr.substring(rspStr.indexOf("<ap>"));
        Element root = JDomUtils.string2Root(rspStr, charset);
        BankResponse rsp = HSB_DC_Parser.parseResponeCode(root);
        // Only 0_0000 (case-insensitive) marks payments SUBMITED; any other code leaves them
        // UNKNOWN rather than failed, so the final result comes from the status query.
        if ("0_0000".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("交易成功", "PayParser_1", "ebg-aqap-banks-hsb-dc"), rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // 应答失败时状态置为未知
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "PayParser_2", "ebg-aqap-banks-hsb-dc"), rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
