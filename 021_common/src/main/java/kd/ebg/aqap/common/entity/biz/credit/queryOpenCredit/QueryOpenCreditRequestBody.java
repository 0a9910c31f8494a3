package kd.ebg.aqap.common.entity.biz.credit.queryOpenCredit;

import java.io.Serializable;

public class QueryOpenCreditRequestBody implements Serializable {

    private String batchSeqId;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }
}
