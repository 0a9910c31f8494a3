/*
 * Serializable record for one account's reconciliation in one month and currency. It holds the
 * balance as a string, a bank status with its message, a check status, an int handle status, an
 * error text, and a status code with its name. UpdateBalanceReconciliationStatus has the same
 * accNo, currency, month, error and status fields. BalanceReconciliation records travel in lists
 * inside BalanceReconciliationResponseBody and QueryBalanceReconciliationResponseBody.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;

public class BalanceReconciliation implements Serializable {

    private String accNo;
    private String currency;
    private String month;
    /**
     * The balance is held as text, so a caller must parse it before doing arithmetic; new
     * BigDecimal("1200.50") keeps the exact value 1200.50.
     */
    private String balance;
    private String bankStatus;
    private String bankStatusMsg;
    private String checkStatus;
    /**
     * handleStatus is a primitive int and reads 0 when never set, while every other field here is
     * a String that reads null.
     */
    private int handleStatus;
    private String error;
    private String status;
    private String statusName;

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

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankStatusMsg() {
        return bankStatusMsg;
    }

    public void setBankStatusMsg(String bankStatusMsg) {
        this.bankStatusMsg = bankStatusMsg;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(int handleStatus) {
        this.handleStatus = handleStatus;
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

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
