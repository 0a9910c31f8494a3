/*
 * Serializable id and value pair for one bank login setting, sent as a list inside
 * SyncBankLoginRequestBody. Both parts are plain strings, and nothing here checks that an id is
 * unique.
 */
package kd.ebg.aqap.common.entity.biz.syncbanklogin;

import java.io.Serializable;

public class SyncBankLoginConfig implements Serializable {

    private String bankConfigID;
    private String bankConfigValue;

    public String getBankConfigID() {
        return bankConfigID;
    }

    public void setBankConfigID(String bankConfigID) {
        this.bankConfigID = bankConfigID;
    }

    public String getBankConfigValue() {
        return bankConfigValue;
    }

    public void setBankConfigValue(String bankConfigValue) {
        this.bankConfigValue = bankConfigValue;
    }
}
