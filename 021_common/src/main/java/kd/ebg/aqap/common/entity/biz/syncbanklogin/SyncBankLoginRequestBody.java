/*
 * Serializable payload of a bank login sync: an operation string, the bank version id and bank
 * login id, and a list of SyncBankLoginConfig entries. The operation is a free string, and the
 * configs list may hold entries with the same id, because nothing here checks either.
 */
package kd.ebg.aqap.common.entity.biz.syncbanklogin;

import java.io.Serializable;
import java.util.List;

public class SyncBankLoginRequestBody implements Serializable {

    private String operation;
    private String bankVersionID;
    private String bankLoginID;
    private List<SyncBankLoginConfig> configs;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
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

    public List<SyncBankLoginConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<SyncBankLoginConfig> configs) {
        this.configs = configs;
    }
}
