/*
 * Serializable payload for payment status changes: a list of PayStatusDetail entries and a
 * totalCount. The count is set on its own and is never checked against the size of the list.
 */
package kd.ebg.aqap.common.entity.biz.paystatus;

import java.io.Serializable;
import java.util.List;

public class PayStatusBody implements Serializable {

    private int totalCount;
    private List<PayStatusDetail> details;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<PayStatusDetail> getDetails() {
        return details;
    }

    public void setDetails(List<PayStatusDetail> details) {
        this.details = details;
    }
}
