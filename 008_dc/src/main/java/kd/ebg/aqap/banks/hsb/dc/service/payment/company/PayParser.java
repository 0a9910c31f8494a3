/*
 * Maps the bank's 300001 reply onto the payments. Text from the first <ap> tag is parsed in the
 * request charset, HSB_DC_Parser reads the response code and message, and the same state and
 * message go to every payment in the list.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.company;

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
        // If the reply lacks <ap>, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        rspStr = rspStr.substring(rspStr.indexOf("<ap>"));
        Element root = JDomUtils.string2Root(rspStr, charset);
        BankResponse rsp = HSB_DC_Parser.parseResponeCode(root);
        // 0_0000 is treated as accepted, so the state is SUBMITED; any other code yields UNKNOWN
        // rather than failed, leaving the outcome to the 200205 status query.
        if ("0_0000".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-hsb-dc"), rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // 应答失败时状态置为未知
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "PayParser_4", "ebg-aqap-banks-hsb-dc"), rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
