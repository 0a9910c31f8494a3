package kd.ebg.aqap.banks.sjb.cms.utils;

import java.util.Date;

import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The "ap" request skeleton of the bank's cash-management platform: a filled head and an empty
 * body for the caller to fill.
 */
public class TPacker {

    /**
     * Plain requests use file_flag 0.
     */
    public static Element createCommonHead(String tr_code, String req_no) {
        return createCommonHead(tr_code, req_no, "0");
    }

    /**
     * file_flag "1" tells the bank that the request comes with a file.
     */
    public static Element createCommonHead(String tr_code, String req_no, String file_flag) {
        Element ap = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", tr_code);
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", req_no);
        // One Date feeds both fields, so tr_acdt and tr_time come from the same instant.
        Date now = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateTimeUtils.format(now, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateTimeUtils.format(now, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "");
        JDomUtils.addChild(head, "file_flag", file_flag);
        JDomUtils.addChild(head, "reserved", "");
        // The body is left empty; callers fetch it with getChild("body") and fill it.
        JDomUtils.addChild(ap, "body");
        return ap;
    }
}
