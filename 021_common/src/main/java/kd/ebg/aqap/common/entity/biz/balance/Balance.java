/*
 * Holds one bank account balance snapshot as a mutable bean of private String fields, each read
 * and written through a getter and setter pair that stores the value unchanged. Amounts, the
 * timestamp and the serial numbers stay as text, so parsing and format checks fall to whoever
 * reads them. Serializable is implemented without a serialVersionUID, so the JVM derives one from
 * the class shape, and adding or removing a field stops older serialized copies from being read
 * back.
 */
package kd.ebg.aqap.common.entity.biz.balance;

import java.io.Serializable;

/**
 * @Description: 银行账号余额
 */
public class Balance implements Serializable {

    /**
     * Not checked for uniqueness and not tied to accNo in any way.
     */
    private String balanceID;
    private String accNo;
    private String extraAccNo;
    private String currency;
    /**
     * Balances are strings, so comparing them as text orders by characters: "9.00" sorts after
     * "10.00". Parse them to decimals before comparing or adding.
     */
    private String currentBalance;
    private String availableBalance;
    private String lastDayAvailableBalance;//上个工作日末有效余额
    /**
     * Free-format text; nothing here checks or normalises it.
     */
    private String balanceDateTime;
    /**
     * These three serial numbers are separate; none is copied from another, so each must be set on
     * its own.
     */
    private String flowSerialNo;
    private String requestSerialNo;
    private String responseSerialNo;
    private String freezeBalance;//冻结余额
    private String depositBalance;//在途存款余额

    private String extData;
    /**
     * Setting error leaves every balance field as it was, so readers should check it before
     * trusting the amounts.
     */
    private String error;

    public String getBalanceID() {
        return balanceID;
    }

    public void setBalanceID(String balanceID) {
        this.balanceID = balanceID;
    }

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

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getLastDayAvailableBalance() {
        return lastDayAvailableBalance;
    }

    public void setLastDayAvailableBalance(String lastDayAvailableBalance) {
        this.lastDayAvailableBalance = lastDayAvailableBalance;
    }

    public String getBalanceDateTime() {
        return balanceDateTime;
    }

    public void setBalanceDateTime(String balanceDateTime) {
        this.balanceDateTime = balanceDateTime;
    }

    public String getFlowSerialNo() {
        return flowSerialNo;
    }

    public void setFlowSerialNo(String flowSerialNo) {
        this.flowSerialNo = flowSerialNo;
    }

    public String getRequestSerialNo() {
        return requestSerialNo;
    }

    public void setRequestSerialNo(String requestSerialNo) {
        this.requestSerialNo = requestSerialNo;
    }

    public String getResponseSerialNo() {
        return responseSerialNo;
    }

    public void setResponseSerialNo(String responseSerialNo) {
        this.responseSerialNo = responseSerialNo;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getExtraAccNo() {
        return extraAccNo;
    }

    public void setExtraAccNo(String extraAccNo) {
        this.extraAccNo = extraAccNo;
    }

    public String getFreezeBalance() {
        return freezeBalance;
    }

    public void setFreezeBalance(String freezeBalance) {
        this.freezeBalance = freezeBalance;
    }

    public String getDepositBalance() {
        return depositBalance;
    }

    public void setDepositBalance(String depositBalance) {
        this.depositBalance = depositBalance;
    }
}
