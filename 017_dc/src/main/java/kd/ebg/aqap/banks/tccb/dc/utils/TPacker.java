/*
 * Builds request pieces for the bank's XML channel: a "transaction" root whose RequestHeader
 * carries the transaction name, client time, credentials, batch number and count, and the HTTP
 * path taken from bank parameters.
 */
package kd.ebg.aqap.banks.tccb.dc.utils;

import java.util.regex.Pattern;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TPacker {
    static EBGLogger log = EBGLogger.getInstance().getLogger(TPacker.class);
    /**
     * Matches one or more characters in the range U+4E00 to U+9FA5.
     */
    private static Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]+");//判断是否有中文

    /**
     * Header children are added in a fixed order, with language always "zh-cn"; d becomes
     * clientTime and req_no becomes batchID, and callers attach the body to the returned root.
     */
    public static Element createCommonHead(String tr_code, String userID, String userPassword, String operatorID,
                                           String req_no, String transCount,String d) {
        Element transaction = JDomUtils.createRoot("transaction");
        Element RequestHeader = JDomUtils.addChild(transaction, "RequestHeader");
        JDomUtils.addChild(RequestHeader, "transName", tr_code);
        JDomUtils.addChild(RequestHeader, "language", "zh-cn");
        JDomUtils.addChild(RequestHeader, "clientTime",d);
        JDomUtils.addChild(RequestHeader, "userID", userID);
        JDomUtils.addChild(RequestHeader, "userPassword", userPassword);
        JDomUtils.addChild(RequestHeader, "operatorID", operatorID);
        JDomUtils.addChild(RequestHeader, "batchID", req_no);
        JDomUtils.addChild(RequestHeader, "transCount", transCount);
        return transaction;
    }

    /**
     * Returns the "HttpUri" bank parameter as read; only when reading throws does it fall back to
     * "/corporbank/httpAccess".
     */
    public static String getHttpUrl(String type) {
        String httpuri = "";
        try {
            httpuri = RequestContextUtils.getBankParameterValue("HttpUri");
            return httpuri;
        } catch (Exception e) {
            log.error("URI 为空", e);
            return "/corporbank/httpAccess";
        }
    }
}
