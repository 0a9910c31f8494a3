/*
 * Carries only the batch identifier whose purchase or redemption results are wanted; null is not
 * rejected here.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import java.io.Serializable;

public class QueryBuyFinancingRequestBody implements Serializable {

    private String batchSeqId;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }
}
