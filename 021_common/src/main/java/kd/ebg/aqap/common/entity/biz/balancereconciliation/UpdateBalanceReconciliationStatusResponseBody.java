/*
 * Serializable result listing one UpdateBalanceReconciliationStatus entry per detail; the list is
 * null until setDetails runs.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;
import java.util.List;

public class UpdateBalanceReconciliationStatusResponseBody implements Serializable {

    private List<UpdateBalanceReconciliationStatus> details;

    public List<UpdateBalanceReconciliationStatus> getDetails() {
        return details;
    }

    public void setDetails(List<UpdateBalanceReconciliationStatus> details) {
        this.details = details;
    }
}
