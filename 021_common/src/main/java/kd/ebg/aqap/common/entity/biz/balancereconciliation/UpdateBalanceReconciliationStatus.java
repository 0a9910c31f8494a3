/*
 * Serializable per-account outcome of a status update, identified by account number, currency and
 * month, with the resulting status and an error text.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;

public class UpdateBalanceReconciliationStatus implements Serializable {

    private String accNo;
    private String currency;
    private String month;
    /**
     * error and status, like accNo, currency and month, match BalanceReconciliation fields of the
     * same name and type, so values can be copied across by name.
     */
    private String error;
    private String status;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
