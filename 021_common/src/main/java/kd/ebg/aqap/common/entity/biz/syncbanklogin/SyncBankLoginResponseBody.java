/*
 * Serializable reply of a bank login sync that gives back the bank login's id and name. Unlike the
 * request body, it carries no bank version id and no settings.
 */
package kd.ebg.aqap.common.entity.biz.syncbanklogin;

import java.io.Serializable;

public class SyncBankLoginResponseBody implements Serializable {

    private String bankLoginID;
    private String bankLoginName;

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBankLoginName() {
        return bankLoginName;
    }

    public void setBankLoginName(String bankLoginName) {
        this.bankLoginName = bankLoginName;
    }
}
