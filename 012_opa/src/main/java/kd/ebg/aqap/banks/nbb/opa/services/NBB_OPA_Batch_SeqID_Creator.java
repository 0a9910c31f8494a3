/*
 * Gives the framework batch sequence IDs from Sequence.gen18Sequence. Developer, business code and
 * description are all null.
 */
package kd.ebg.aqap.banks.nbb.opa.services;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;

/**
 * 批次号：批量付款的 batchSerialNo 与单笔、境外汇款的 serialNo 都取自这里。
 */
public class NBB_OPA_Batch_SeqID_Creator implements IBankBatchSeqIDCreator {

    @Override
    public String getBankBatchSeqID() {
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
