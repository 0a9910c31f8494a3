/*
 * Holds a batch-level result: two batch identifiers as plain strings plus a list of per-item
 * OpenCreditResponseDetail records. QueryOpenCreditResponse reuses this same type as its body.
 */
package kd.ebg.aqap.common.entity.biz.credit.openCredit;

import java.io.Serializable;
import java.util.List;

public class OpenCreditResponseBody implements Serializable {

    private String batchSeqID;
    private String batchBizNo;
    private List<OpenCreditResponseDetail> details;

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
    }

    public String getBatchBizNo() {
        return batchBizNo;
    }

    public void setBatchBizNo(String batchBizNo) {
        this.batchBizNo = batchBizNo;
    }

    public List<OpenCreditResponseDetail> getDetails() {
        return details;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getDetails; null is accepted.
     */
    public void setDetails(List<OpenCreditResponseDetail> details) {
        this.details = details;
    }
}
