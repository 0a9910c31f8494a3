/*
 * Carries one bank login's connection and contact details as a serializable bean: address and
 * port, bank version id, login id and name, email and phone number. Each field has a plain getter
 * and setter with no checks, so any of them may be null.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;

/**
 * BankLoginBean
 */
public class BankLoginBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ip;
    private String bankVersionId;
    private String bankLoginId;
    private String bankLoginName;
    private String email;
    private String phoneNum;
    /**
     * Boxed Integer, so an unset port reads back as null, not zero, and unboxing it without a
     * check throws NullPointerException.
     */
    private Integer port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getBankLoginName() {
        return bankLoginName;
    }

    public void setBankLoginName(String bankLoginName) {
        this.bankLoginName = bankLoginName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
