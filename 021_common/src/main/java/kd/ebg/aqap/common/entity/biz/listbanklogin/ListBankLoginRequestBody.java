/*
 * Holds two text filters for listing bank logins, bankShortName and bankKeyWords; either may be
 * null, and this class applies neither.
 */
package kd.ebg.aqap.common.entity.biz.listbanklogin;

import java.io.Serializable;

public class ListBankLoginRequestBody implements Serializable {

    private String bankShortName;
    private String bankKeyWords;

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankKeyWords() {
        return bankKeyWords;
    }

    public void setBankKeyWords(String bankKeyWords) {
        this.bankKeyWords = bankKeyWords;
    }
}
