/*
 * Builds the XML batch-result query requests for trans codes IBAQ01 and IBAQ06. Each request
 * carries only infos[0]'s batch sequence id as Corp/CustomNo, so infos must not be empty.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch;

import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryBatchPayPacker {

    public static String packQueryIBAQ01BatchString(PaymentInfo[] infos) {
        Element Root = ABC_DC_Packer.createABCRoot4New("IBAQ01");
        Element corp = JDomUtils.addChild(Root, "Corp");
        JDomUtils.addChild(corp, "CustomNo", infos[0].getBankBatchSeqId());
        return ABC_DC_Packer.covert2ABCMessage(Root);
    }

    public static String packQueryIBAQ06BatchString(PaymentInfo[] infos) {
        Element Root = ABC_DC_Packer.createABCRoot4New("IBAQ06");
        Element corp = JDomUtils.addChild(Root, "Corp");
        JDomUtils.addChild(corp, "CustomNo", infos[0].getBankBatchSeqId());
        return ABC_DC_Packer.covert2ABCMessage(Root);
    }
}
