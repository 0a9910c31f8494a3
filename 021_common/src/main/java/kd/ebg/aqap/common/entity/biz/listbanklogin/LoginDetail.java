/*
 * Describes one bank login in a listing: the bank's full and short names, a bank version ID and
 * name, the login ID with its alias and description, and the BankAccType entries attached to it.
 */
package kd.ebg.aqap.common.entity.biz.listbanklogin;

import java.io.Serializable;
import java.util.List;

import kd.ebg.aqap.common.entity.biz.BankAccType;

public class LoginDetail implements Serializable {

    private String bankName;
    private String bankShortName;
    /**
     * bankVersionID and bankVersionName are set separately, so nothing here keeps the name in step
     * with the ID.
     */
    private String bankVersionID;
    private String bankVersionName;
    /**
     * loginID and loginAlias are independent; an alias is not required and is not checked for
     * uniqueness here.
     */
    private String loginID;
    private String loginAlias;
    private String description;
    /**
     * Stored by reference as given; callers that change the returned list change this object's
     * list too.
     */
    private List<BankAccType> bankAccTypes;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public String getLoginAlias() {
        return loginAlias;
    }

    public void setLoginAlias(String loginAlias) {
        this.loginAlias = loginAlias;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<BankAccType> getBankAccTypes() {
        return bankAccTypes;
    }

    public void setBankAccTypes(List<BankAccType> bankAccTypes) {
        this.bankAccTypes = bankAccTypes;
    }
}
