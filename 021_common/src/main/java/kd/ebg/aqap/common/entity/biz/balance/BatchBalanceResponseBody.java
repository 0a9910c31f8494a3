/*
 * Serializable result holding a list of Balance entries; the list is null until setBalances runs
 * and is returned without copying.
 */
package kd.ebg.aqap.common.entity.biz.balance;

import java.io.Serializable;
import java.util.List;

public class BatchBalanceResponseBody implements Serializable {

    private List<Balance> balances;

    public List<Balance> getBalances() {
        return balances;
    }

    public void setBalances(List<Balance> balances) {
        this.balances = balances;
    }
}
