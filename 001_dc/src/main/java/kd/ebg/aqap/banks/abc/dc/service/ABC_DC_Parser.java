package kd.ebg.aqap.banks.abc.dc.service;

import kd.ebg.aqap.banks.abc.dc.AbcDcMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads the bank's answers: drops the frame head that precedes the XML and gives the common head
 * (RespCode, RespInfo) as a BankResponse.
 */
public class ABC_DC_Parser {

    public static Element parseString2Root(String rspStr) {
        // Everything before the first '<' is taken as the frame head. An answer with no '<' is
        // passed on whole after norm.
        int start = rspStr == null ? -1 : rspStr.indexOf('<');
        String xml = start < 0 ? StringUtils.norm(rspStr) : rspStr.substring(start);
        return JDomUtils.string2Root(xml, RequestContextUtils.getCharset());
    }

    public static BankResponse parseHeader(Element root) {
        BankResponse rsp = new BankResponse();
        rsp.setResponseCode(StringUtils.norm(root.getChildTextTrim("RespCode")));
        rsp.setResponseMessage(StringUtils.norm(root.getChildTextTrim("RespInfo")));
        return rsp;
    }

    /**
     * Whether the login shows counterpart accounts in details with their two-digit province code
     * in front (17 digits).
     */
    public static boolean is17Lehgth() {
        // Only the text "true", in any case, turns this on; an unset or other value means false.
        return "true".equalsIgnoreCase(StringUtils.norm(
                RequestContextUtils.getBankParameterValue(AbcDcMetaDataImpl.oppAccNo17LengthInDetail)));
    }

    /**
     * The wait marker when the bank answered Corp/WaitFlag 1 (the payment was kept back for later
     * handling), otherwise "".
     */
    public static String parseWaitFlagMsg(Element root) {
        String waitFlag = JDomUtils.getChildText(root.getChild("Corp"), "WaitFlag");
        // Any WaitFlag value but 1 gives "".
        return "1".equals(StringUtils.norm(waitFlag)) ? WaitFlagHelper.WAIT_FLAG : "";
    }
}
