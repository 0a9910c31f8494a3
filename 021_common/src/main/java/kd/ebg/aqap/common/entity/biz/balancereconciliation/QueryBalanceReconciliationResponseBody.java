/*
 * Serializable result holding a list of BalanceReconciliation records, the same element type as
 * BalanceReconciliationResponseBody; the list is null until set.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;
import java.util.List;

public class QueryBalanceReconciliationResponseBody implements Serializable {

    private List<BalanceReconciliation> balanceReconciliations;

    public List<BalanceReconciliation> getBalanceReconciliations() {
        return balanceReconciliations;
    }

    public void setBalanceReconciliations(List<BalanceReconciliation> balanceReconciliations) {
        this.balanceReconciliations = balanceReconciliations;
    }
}
