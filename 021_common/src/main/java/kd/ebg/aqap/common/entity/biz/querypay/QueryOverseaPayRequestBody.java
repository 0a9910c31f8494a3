/*
 * Serializable query payload for overseas payments that names the batch only by its batch sequence
 * id and has no detail id.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import java.io.Serializable;

public class QueryOverseaPayRequestBody implements Serializable {

    private String batchSeqId;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }
}
