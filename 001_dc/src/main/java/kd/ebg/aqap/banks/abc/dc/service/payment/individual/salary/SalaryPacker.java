/*
 * Builds the two salary result query messages. Each one gets an ABC root with its own transaction
 * code and a freshly generated sequence, and a Corp element with the query fields, and is then
 * turned into the bank's message string.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary;

import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The salary result queries: the day's salary batches (CQRT01) and one batch's records by its
 * ICS sequence (CQLT19).
 */
public class SalaryPacker {

    public String createSalaryTranResultRequest_CQRT01(String date) {
        Element root = ABC_DC_Packer.createABCRoot4New("CQRT01", Sequence.genSequence());
        Element corp = JDomUtils.addChild(root, "Corp");
        // The same date goes in as start and end, so a CQRT01 query covers a single day.
        JDomUtils.addChild(corp, "StartDate", date);
        JDomUtils.addChild(corp, "EndDate", date);
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    public String createMidBizDetailResultRequest_CQLT19(String icsSequence) {
        Element root = ABC_DC_Packer.createABCRoot4New("CQLT19", Sequence.genSequence());
        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "IcsSeqNo", icsSequence);
        return ABC_DC_Packer.covert2ABCMessage(root);
    }
}
