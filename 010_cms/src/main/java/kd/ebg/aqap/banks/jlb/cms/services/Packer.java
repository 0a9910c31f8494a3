/*
 * Builds the request envelope each service starts from: an ap root holding a head with a fixed
 * field order, plus an empty body that callers fetch by name and fill.
 */
package kd.ebg.aqap.banks.jlb.cms.services;

import static kd.ebg.aqap.banks.jlb.cms.services.Constants.*;

import java.util.Date;

import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {

    public static Element createCommonHead(String tr_code, String req_no, String file_flag) {
        Element ap = JDomUtils.createRoot(XML_ap);
        Element head = JDomUtils.addChild(ap, XML_head);
        JDomUtils.addChild(head, XML_tr_code, tr_code);
        // These four head fields are sent as elements that are present but have no text.
        JDomUtils.addChild(head, XML_cms_corp_no, "");
        JDomUtils.addChild(head, XML_user_no, "");
        JDomUtils.addChild(head, XML_org_code, "");
        JDomUtils.addChild(head, XML_serial_no, "");
        JDomUtils.addChild(head, XML_req_no, req_no);
        // One Date feeds both tr_acdt and tr_time, so the two values cannot fall on opposite sides
        // of midnight, as they could with two separate clock reads.
        Date d = new Date();
        JDomUtils.addChild(head, XML_tr_acdt, DateTimeUtils.format(d, Format_reqDate));
        JDomUtils.addChild(head, XML_tr_time, DateTimeUtils.format(d, Format_reqTime));
        JDomUtils.addChild(head, XML_channel, "5");
        JDomUtils.addChild(head, XML_sign, "");
        JDomUtils.addChild(head, XML_file_flag, file_flag);
        JDomUtils.addChild(head, XML_reserved, "");
        JDomUtils.addChild(ap, XML_body);
        return ap;
    }
}
