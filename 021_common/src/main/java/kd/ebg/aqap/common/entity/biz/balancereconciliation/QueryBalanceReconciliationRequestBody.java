/*
 * Serializable query criteria of a month, a currency and account numbers. It has the same fields
 * as BalanceReconciliationRequestBody except checkStatus.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;
import java.util.List;

public class QueryBalanceReconciliationRequestBody implements Serializable {

    private String month;
    private String currency;
    /**
     * The list reference is stored as given, without a copy.
     */
    private List<String> accNos;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public List<String> getAccNos() {
        return accNos;
    }

    public void setAccNos(List<String> accNos) {
        this.accNos = accNos;
    }
}
