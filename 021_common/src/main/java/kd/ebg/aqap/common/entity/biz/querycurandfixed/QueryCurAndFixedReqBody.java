/*
 * Serializable query payload that names one record by a batch sequence id and a detail sequence
 * id. Both are plain strings, null until set, and nothing checks that they are given together.
 */
package kd.ebg.aqap.common.entity.biz.querycurandfixed;

import java.io.Serializable;

public class QueryCurAndFixedReqBody implements Serializable {

    private String batchSeqId;
    private String detailSeqID;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }
}
