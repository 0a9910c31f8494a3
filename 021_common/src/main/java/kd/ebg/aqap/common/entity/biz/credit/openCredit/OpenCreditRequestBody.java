/*
 * Serializable batch for opening credits: a batchBizNo and batchSeqId, a totalCount, and a list of
 * OpenCreditRequestDetail lines.
 */
package kd.ebg.aqap.common.entity.biz.credit.openCredit;

import java.io.Serializable;
import java.util.List;

public class OpenCreditRequestBody implements Serializable {

    private String batchBizNo;
    private String batchSeqId;
    /**
     * totalCount is set separately from details, so nothing here keeps it equal to details.size().
     * It reads 0 when never set.
     */
    private int totalCount;
    private List<OpenCreditRequestDetail> details;

    public String getBatchBizNo() {
        return batchBizNo;
    }

    public void setBatchBizNo(String batchBizNo) {
        this.batchBizNo = batchBizNo;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<OpenCreditRequestDetail> getDetails() {
        return details;
    }

    public void setDetails(List<OpenCreditRequestDetail> details) {
        this.details = details;
    }
}
