/*
 * Request body holding a batch sequence id and the list of CurAndFixedReqDetail items sent under
 * it.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import java.io.Serializable;
import java.util.List;

public class CurAndFixedReqBody implements Serializable {

    private String batchSeqId;
    private List<CurAndFixedReqDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<CurAndFixedReqDetail> getDetails() {
        return details;
    }

    /**
     * Keeps the given list reference rather than a copy; a null or empty list is stored as is.
     */
    public void setDetails(List<CurAndFixedReqDetail> details) {
        this.details = details;
    }
}
