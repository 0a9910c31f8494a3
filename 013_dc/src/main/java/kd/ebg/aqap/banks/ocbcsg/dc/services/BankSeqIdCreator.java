/*
 * Supplies both batch and detail sequence IDs from Sequence.genSequence, upper-cased, so the two
 * kinds share one format. Developer, business code and business description are returned as null.
 */
package kd.ebg.aqap.banks.ocbcsg.dc.services;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;

public class BankSeqIdCreator implements IBankBatchSeqIDCreator, IBankDetailSeqIDCreator {
    @Override
    public String getBankBatchSeqID() {
        return Sequence.genSequence().toUpperCase();
    }

    @Override
    public String getBankDetailSeqID() {
        return Sequence.genSequence().toUpperCase();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
