/*
 * Carries one batch of stored financing rows to a bank implementation, together with a header
 * built by FinancingConvert.
 */
package kd.ebg.aqap.business.financing.bank;

import java.util.List;

import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Bank-side request of a financing purchase, redemption or their status query.
 */
public class BankFinancingRequest extends BankRequest {
    /**
     * These are the stored rows of one batch; all of them are sent together in a single bank
     * request.
     */
    private List<FinancingInfo> infos;
    /**
     * This mirrors the header's bizSeqID, and FinancingUtil uses it to name the status-query task.
     */
    private String batchSeqId;

    public List<FinancingInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<FinancingInfo> infos) {
        this.infos = infos;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    /**
     * The account the header carries.
     */
    public BankAcnt getAcnt() {
        // A missing header gives null instead of throwing.
        return getHeader() == null ? null : getHeader().getAcnt();
    }
}
