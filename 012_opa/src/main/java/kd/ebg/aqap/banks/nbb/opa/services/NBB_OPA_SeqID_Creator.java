/*
 * Gives the framework per-detail sequence IDs from Sequence.gen18Sequence. Developer, business
 * code and description are all null.
 */
package kd.ebg.aqap.banks.nbb.opa.services;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;

/**
 * 明细流水号：批量付款每笔明细的 dtlSerialNo。
 */
public class NBB_OPA_SeqID_Creator implements IBankDetailSeqIDCreator {

    @Override
    public String getBankDetailSeqID() {
        return Sequence.gen18Sequence();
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
