package kd.ebg.aqap.banks.fjhxb.dc.services;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class FJHXB_Packer {

    /**
     * The message head: transaction code, the ERP journal number the status queries look up, and
     * the packing time as yyyyMMddHHmmss.
     */
    public static Element buildHead(String trCode, String reqNo) {
        // reqNo is written as given. The status query passes the payment's batch sequence id here,
        // so it must match the one used when paying.
        Element head = new Element("Head");
        JDomUtils.addChild(head, "TrsCode", trCode);
        JDomUtils.addChild(head, "ERPJnlNo", reqNo);
        JDomUtils.addChild(head, "ERPTrsTimestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        return head;
    }
}
