/*
 * Serializable body with one bankVersionID string, the same field that BankLoginConfigResponseBody
 * also carries.
 */
package kd.ebg.aqap.common.entity.biz.bankloginconfig;

import java.io.Serializable;

public class BankLoginConfigRequestBody implements Serializable {

    private String bankVersionID;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }
}
