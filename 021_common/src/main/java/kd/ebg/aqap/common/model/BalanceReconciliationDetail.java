/*
 * Serializable holder for one account's balance reconciliation by month. It keeps the account,
 * currency, balance and statement number, several separate status fields, query and handle
 * counters, bank version and login, tenant, timestamps, operator and reason. There is no logic;
 * each field has a plain getter and setter that assigns without checks.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * BalanceReconciliationDetail
 */
public class BalanceReconciliationDetail implements Serializable {

    /**
     * Fixed at 1L; changing it makes forms serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String accNo;
    /**
     * The numeric status id is kept apart from the string status, statusName, handleStatus,
     * checkStatus and bankStatus fields. Setting one never updates the others, so callers keep
     * them consistent.
     */
    private int statusId;
    /**
     * A plain String, so this class enforces no month format.
     */
    private String month;
    private String currency;
    /**
     * Held as a String, not a number, so this class does no rounding or scale handling.
     */
    private String balance;
    private String handleStatus;
    /**
     * A primitive int, so it reads 0 until set, and nothing here increments it.
     */
    private int queryNum;
    private String status;
    private String checkStatus;
    private String statementNo;
    private String reserved1;
    private String reserved2;
    private String reserved3;
    /**
     * Free strings; no structure is parsed or enforced here.
     */
    private String reversedSysField;
    private String reversedBizField;
    private String bankVersionID;
    private String bankLoginID;
    private String customID;
    /**
     * updateTime and insertTime carry a time of day, while syncDate holds a date only.
     */
    private LocalDateTime updateTime;
    private String bankStatus;
    private String bankStatusMsg;
    private String statusName;
    /**
     * Like queryNum, a primitive that starts at 0 and changes only through its setter.
     */
    private int handleNum;
    private LocalDate syncDate;
    /**
     * The id is a String here; unset, it reads null.
     */
    private String id;
    private LocalDateTime insertTime;
    private String operator;
    private String reason;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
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

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(String handleStatus) {
        this.handleStatus = handleStatus;
    }

    public int getQueryNum() {
        return queryNum;
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getStatementNo() {
        return statementNo;
    }

    public void setStatementNo(String statementNo) {
        this.statementNo = statementNo;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved3() {
        return reserved3;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }

    public String getReversedSysField() {
        return reversedSysField;
    }

    public void setReversedSysField(String reversedSysField) {
        this.reversedSysField = reversedSysField;
    }

    public String getReversedBizField() {
        return reversedBizField;
    }

    public void setReversedBizField(String reversedBizField) {
        this.reversedBizField = reversedBizField;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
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

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public int getHandleNum() {
        return handleNum;
    }

    public void setHandleNum(int handleNum) {
        this.handleNum = handleNum;
    }

    public LocalDate getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(LocalDate syncDate) {
        this.syncDate = syncDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
