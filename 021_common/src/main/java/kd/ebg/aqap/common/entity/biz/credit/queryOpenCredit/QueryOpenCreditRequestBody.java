package kd.ebg.aqap.common.entity.biz.credit.queryOpenCredit;

import java.io.Serializable;

public class QueryOpenCreditRequestBody implements Serializable {

    /**
     * Spelled batchSeqId, while the response body uses batchSeqID; bean property names follow
     * these accessor names.
     */
    private String batchSeqId;
    /** "1" asks the bank even when the batch was synced within the last minute. */
    private String forceQuery;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getForceQuery() {
        return forceQuery;
    }

    public void setForceQuery(String forceQuery) {
        this.forceQuery = forceQuery;
    }
}
