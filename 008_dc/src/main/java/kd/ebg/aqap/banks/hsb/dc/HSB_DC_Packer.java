/*
 * Builds HSB_DC request messages. buildHead creates the <ap> root with a <head> of fixed common
 * fields plus the caller's transaction code and request number, and it returns the root for the
 * body to be added. buildCommonMsg puts the "00" flag in front of a serialized message. getLength
 * measures a message's byte length in the charset configured as a bank parameter.
 */
package kd.ebg.aqap.banks.hsb.dc;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HSB_DC_Packer {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(HSB_DC_Packer.class);

    /**
     * 封装报文头
     */
    public static Element buildHead(String tr_code, String req_no) {
        // The corporate number, user, org and serial number fields are written as empty elements,
        // so the head always carries the same set of tags.
        Element root = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(root, "head");

        // 通用字段
        JDomUtils.addChild(head, "tr_code", tr_code);
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", req_no);

        // One Date supplies both tr_acdt and tr_time, so the date and the time come from the same
        // instant, even across midnight.
        Date now = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateTimeUtils.format(now, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateTimeUtils.format(now, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");

        JDomUtils.addChild(head, "sign", "0");
        JDomUtils.addChild(head, "file_flag", "0");
        JDomUtils.addChild(head, "reserved", "");
        return root;
    }

    /**
     * Builds the same head as the two-argument overload except for file_flag: "1" when file is
     * true and "0" otherwise. The two-argument form always writes "0".
     */
    public static Element buildHead(String tr_code, String req_no, boolean file) {
        Element root = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(root, "head");

        // 通用字段
        JDomUtils.addChild(head, "tr_code", tr_code);
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", req_no);

        Date now = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateTimeUtils.format(now, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateTimeUtils.format(now, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");

        JDomUtils.addChild(head, "sign", "0");
        if (file == true) {
            JDomUtils.addChild(head, "file_flag", "1");
        } else {
            JDomUtils.addChild(head, "file_flag", "0");
        }

        JDomUtils.addChild(head, "reserved", "");

        return root;
    }

    public static String buildCommonMsg(String xmlStr) throws EBServiceException {
        getLength(xmlStr);

        StringBuilder buffer = new StringBuilder();
        // "00" is the same unencrypted flag that HSBUtils.getHSBFileContent writes, but no
        // 10-digit length is added here.
        buffer.append("00");
        buffer.append(xmlStr);
        return buffer.toString();
    }

    public static int getLength(String msg) throws EBServiceException {
        int length = 0;
        // Uses the charset bank parameter instead of a fixed encoding. If that charset is null or
        // unsupported, or msg is null, the exception is logged and 0 is returned instead of being
        // thrown.
        String encoding = RequestContextUtils.getBankParameterValue("charset");
        try {
            byte[] bytes = msg.getBytes(encoding);
            length = bytes.length;
        } catch (Exception e) {
            logger.info("获取报文头+报文体长度是出错，", e);
        }
        return length;
    }
}
