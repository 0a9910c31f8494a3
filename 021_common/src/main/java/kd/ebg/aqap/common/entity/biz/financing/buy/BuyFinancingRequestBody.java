/*
 * Holds the payload of a financing purchase or redemption: a batch identifier plus the detail
 * list, each entry a BuyFinancingRequestDetail.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import java.io.Serializable;
import java.util.List;

public class BuyFinancingRequestBody implements Serializable {

    private String batchSeqId;
    /**
     * Stored by reference as given; null and empty lists pass through unchecked.
     */
    private List<BuyFinancingRequestDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<BuyFinancingRequestDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BuyFinancingRequestDetail> details) {
        this.details = details;
    }
}
