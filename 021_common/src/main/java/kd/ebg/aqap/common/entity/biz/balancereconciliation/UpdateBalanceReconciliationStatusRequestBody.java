/*
 * Serializable instruction to set a status on the reconciliation records selected by month,
 * currency and a list of account numbers, along with an operator and an update reason.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;
import java.util.List;

public class UpdateBalanceReconciliationStatusRequestBody implements Serializable {

    /**
     * status, operator and updateReason are single values, and the body has no per-account fields
     * for them. One status, operator and reason therefore cover every entry in accNos.
     */
    private String status;
    private String operator;
    private String updateReason;
    private String month;
    private String currency;
    /**
     * The account list is stored as the reference given, not copied.
     */
    private List<String> accNos;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getUpdateReason() {
        return updateReason;
    }

    public void setUpdateReason(String updateReason) {
        this.updateReason = updateReason;
    }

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
