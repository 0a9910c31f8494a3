/*
 * Helpers for responses from this bank: one reads the configured character set for the current
 * request, and the other turns a response header element into a BankResponse holding the bank's
 * code and a localized message.
 */
package kd.ebg.aqap.banks.tccb.dc.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

import org.jdom2.Element;

public class TCommon {
    static EBGLogger log = EBGLogger.getInstance().getLogger(TCommon.class);

    /**
     * Returns the "charset" bank parameter; any exception is logged and turned into an empty
     * string, so callers must handle "" themselves.
     */
    public static String getEncoding() {
        try {
            return RequestContextUtils.getBankParameterValue("charset");
        } catch (Exception e) {
            log.error("获取字符集报错", e);
            return "";
        }
    }

    /**
     * Both values come from trimmed child text of head; if a child is missing its text is null,
     * and String.format then writes "null" into the message.
     */
    public static BankResponse parseBankResponse(Element head) {
        BankResponse response = new BankResponse();
        String respondCode = head.getChildTextTrim("respondCode");
        String respondInfo = head.getChildTextTrim("respondInfo");

        String responseMessage = String.format(ResManager.loadKDString("银行返回信息：%1$s。",
                "TCommon_8", "ebg-aqap-banks-tccb-dc"), respondInfo);

        response.setResponseCode(respondCode);
        response.setResponseMessage(responseMessage);
        return response;
    }
}
