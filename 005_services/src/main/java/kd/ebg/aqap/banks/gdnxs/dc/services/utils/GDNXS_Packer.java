/*
 * Builds the common request Head used by both transfer messages: the transaction code, the
 * caller's journal number, and the current local time formatted by DateUtils.
 */
package kd.ebg.aqap.banks.gdnxs.dc.services.utils;

import java.time.LocalDateTime;
import java.util.Date;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class GDNXS_Packer {

    public static Element buildHead(String tr_code, String req_no){
        Element head = new Element("Head");
        JDomUtils.addChild(head, "TrsCode", tr_code);
        JDomUtils.addChild(head, "ERPJnlNo", req_no);
        new Date();
        String ts = DateUtils.getFormatDate(LocalDateTime.now());
        JDomUtils.addChild(head, "ERPTrsTimestamp", ts);
        return  head;
    }

}
