/*
 * Builds the "ap" root that every request here starts from. The head carries the transaction code,
 * request number, today's date and time, channel 5 and the file flag, and the body is left empty
 * for the caller to fill.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.util;

import java.util.Date;

import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @ClassName: Packer
 */
public class Packer {
    public static Element createCommonHead(String tr_code, String req_no, String file_flag) {
        Element ap = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", tr_code);
        // Corporate number, user, organisation, serial number and sign are sent as empty elements,
        // so each tag is present even without a value.
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", req_no);
        // A single Date feeds both tr_acdt and tr_time, so the date and the time come from the
        // same instant.
        Date d = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateTimeUtils.format(d, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateTimeUtils.format(d, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "");
        JDomUtils.addChild(head, "file_flag", file_flag);
        JDomUtils.addChild(head, "reserved", "");

        // Callers reach this body with getChild("body") and add their fields to it.
        JDomUtils.addChild(ap, "body");
        return ap;
    }
}
