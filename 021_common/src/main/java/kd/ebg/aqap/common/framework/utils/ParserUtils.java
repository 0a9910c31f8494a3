package kd.ebg.aqap.common.framework.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * Checks used while parsing bank responses.
 */
public class ParserUtils {

    private ParserUtils() {
    }

    /**
     * Fails the business unless the bank's response code is one of the success codes.
     */
    public static void checkRspCode(BankAcnt acnt, String bizDesc, BankResponse rsp, String... successCodes) {
        // A null response code never equals a success code and so fails. Calling with no success
        // codes always throws.
        String code = rsp.getResponseCode();
        if (successCodes != null) {
            for (String successCode : successCodes) {
                if (successCode.equals(code)) {
                    return;
                }
            }
        }
        // Without an account, the message shows an empty account number.
        String accNo = acnt == null ? "" : acnt.getAccNo();
        throw EBExceiptionUtil.serviceException(String.format(
                ResManager.loadKDString("账号%1$s%2$s失败，银行返回码：%3$s，返回信息：%4$s。", "ParserUtils_0", "ebg-aqap-common"),
                accNo, bizDesc, code, rsp.getResponseMessage()));
    }

    /**
     * The trimmed text of a child element that the bank must send; a missing or empty one fails.
     */
    public static String checkUnNullableElement(Element parent, String childName) {
        // A missing parent fails too. Whitespace-only text counts as missing, because
        // getChildTextTrim trims it to empty.
        String value = parent == null ? null : parent.getChildTextTrim(childName);
        if (StringUtils.isEmpty(value)) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("银行返回的报文中缺少必需的节点：%s。", "ParserUtils_1", "ebg-aqap-common"), childName));
        }
        return value;
    }

    /**
     * The trimmed text of a child element, or an empty string when the element or its parent is
     * missing.
     */
    public static String getUnNullElementTextValue(Element parent, String childName, String desc) {
        // Whitespace-only text also gives an empty string. This never throws.
        String value = parent == null ? null : parent.getChildTextTrim(childName);
        return value == null ? "" : value;
    }
}
