/*
 * Request body with the same shape as CurAndFixedReqBody, a batch sequence id and a detail list,
 * but typed to WithdrawFromNAccReqDetail items.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw;

import java.io.Serializable;
import java.util.List;

public class CurrentAndFixedReqBody implements Serializable {

    private String batchSeqId;
    private List<WithdrawFromNAccReqDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<WithdrawFromNAccReqDetail> getDetails() {
        return details;
    }

    /**
     * Stores the given list reference itself; null is accepted.
     */
    public void setDetails(List<WithdrawFromNAccReqDetail> details) {
        this.details = details;
    }
}
