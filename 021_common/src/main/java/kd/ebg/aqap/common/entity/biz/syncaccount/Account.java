/*
 * Serializable account record exchanged during account sync. It holds the account number, name and
 * currency, the bank login and bank version it belongs to, bank and branch codes, country,
 * province and city, the hasEcny and hasNote flags with two accEcny strings, and a sync status
 * with its message. All fields are plain properties with no validation.
 */
package kd.ebg.aqap.common.entity.biz.syncaccount;

import java.io.Serializable;

public class Account implements Serializable {

    private String customID;
    private String accNo;
    private String accName;
    /**
     * Currency is kept as a plain string with no format check.
     */
    private String currency;
    /**
     * Spelled bankLoginId and bankVersionId here, while SyncBankLoginRequestBody spells its fields
     * bankLoginID and bankVersionID. A mapper copying between the two therefore cannot rely on
     * identical property names.
     */
    private String bankLoginId;
    private String bankLoginDesc;
    private String bankVersionId;
    private String bankName;
    private String branchNo;
    /**
     * cnaps and swiftCode are independent strings, so either, both or neither may be set.
     */
    private String cnaps;
    private String swiftCode;
    private String country;
    private String province;
    private String city;
    /**
     * A boxed Boolean, so an unset flag stays null rather than false. A caller that unboxes it
     * directly gets a NullPointerException when it was never set.
     */
    private Boolean hasEcny;
    private String accEcnyLevel;
    private String accEcnyType;
    /**
     * Also boxed, so null, true and false are three separate cases for a caller to handle.
     */
    private Boolean hasNote;
    /**
     * syncStatus and syncStatusMsg are free strings, and this class holds no list of allowed
     * values.
     */
    private String syncStatus;
    private String syncStatusMsg;

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getBankLoginDesc() {
        return bankLoginDesc;
    }

    public void setBankLoginDesc(String bankLoginDesc) {
        this.bankLoginDesc = bankLoginDesc;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranchNo() {
        return branchNo;
    }

    public void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }

    public String getCnaps() {
        return cnaps;
    }

    public void setCnaps(String cnaps) {
        this.cnaps = cnaps;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Boolean getHasEcny() {
        return hasEcny;
    }

    public void setHasEcny(Boolean hasEcny) {
        this.hasEcny = hasEcny;
    }

    public String getAccEcnyLevel() {
        return accEcnyLevel;
    }

    public void setAccEcnyLevel(String accEcnyLevel) {
        this.accEcnyLevel = accEcnyLevel;
    }

    public String getAccEcnyType() {
        return accEcnyType;
    }

    public void setAccEcnyType(String accEcnyType) {
        this.accEcnyType = accEcnyType;
    }

    public Boolean getHasNote() {
        return hasNote;
    }

    public void setHasNote(Boolean hasNote) {
        this.hasNote = hasNote;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getSyncStatusMsg() {
        return syncStatusMsg;
    }

    public void setSyncStatusMsg(String syncStatusMsg) {
        this.syncStatusMsg = syncStatusMsg;
    }
}
