/*
 * Groups the per-line outcomes of one financing batch under its batch identifier, the reply
 * counterpart of QueryBuyFinancingRequestBody.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import java.io.Serializable;
import java.util.List;

public class QueryBuyFinancingResponseBody implements Serializable {

    private String batchSeqId;
    /**
     * Stored by reference; nothing here orders the lines or checks them against the request's
     * details.
     */
    private List<BuyFinancingResponseDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<BuyFinancingResponseDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BuyFinancingResponseDetail> details) {
        this.details = details;
    }
}
