// Stand-in for the gateway framework's bank account bean.
package kd.ebg.egf.common.model.bank;

public class BankAcnt {
    private String accNo;
    private String accName;
    private String currency;
    private String bankVersionId;
    private String bankLoginId;
    private String customID;
    private String bankName;
    private String bankShortName;
    private String bankAddress;
    private String country;
    private String province;
    private String city;
    private String areaCode;
    private String cnaps;
    private String cnapname;
    private String branchNo;
    private String branchName;
    private String swiftCode;
    private String accType;
    private String accDept;
    private String prdSeq;
    private boolean hasReceipt;
    private Boolean hasNote;
    private boolean hasEcny;
    private String accEcnyType;
    private String accEcnyLevel;

    public String getAccNo() { return accNo; }
    public void setAccNo(String accNo) { this.accNo = accNo; }
    public String getAccName() { return accName; }
    public void setAccName(String accName) { this.accName = accName; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
    public String getBankLoginId() { return bankLoginId; }
    public void setBankLoginId(String bankLoginId) { this.bankLoginId = bankLoginId; }
    public String getCustomID() { return customID; }
    public void setCustomID(String customID) { this.customID = customID; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankShortName() { return bankShortName; }
    public void setBankShortName(String bankShortName) { this.bankShortName = bankShortName; }
    public String getBankAddress() { return bankAddress; }
    public void setBankAddress(String bankAddress) { this.bankAddress = bankAddress; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getCnaps() { return cnaps; }
    public void setCnaps(String cnaps) { this.cnaps = cnaps; }
    public String getCnapname() { return cnapname; }
    public void setCnapname(String cnapname) { this.cnapname = cnapname; }
    public String getBranchNo() { return branchNo; }
    public void setBranchNo(String branchNo) { this.branchNo = branchNo; }
    public String getBranchName() { return branchName; }
    public void setBranchName(String branchName) { this.branchName = branchName; }
    public String getSwiftCode() { return swiftCode; }
    public void setSwiftCode(String swiftCode) { this.swiftCode = swiftCode; }
    public String getAccType() { return accType; }
    public void setAccType(String accType) { this.accType = accType; }
    public String getAccDept() { return accDept; }
    public void setAccDept(String accDept) { this.accDept = accDept; }
    public void setPrdSeq(String prdSeq) { this.prdSeq = prdSeq; }
    public boolean getHasReceipt() { return hasReceipt; }
    public void setHasReceipt(boolean hasReceipt) { this.hasReceipt = hasReceipt; }
    public Boolean getHasNote() { return hasNote; }
    public void setHasNote(Boolean hasNote) { this.hasNote = hasNote; }
    public boolean getHasEcny() { return hasEcny; }
    public void setHasEcny(boolean hasEcny) { this.hasEcny = hasEcny; }
    public String getAccEcnyType() { return accEcnyType; }
    public void setAccEcnyType(String accEcnyType) { this.accEcnyType = accEcnyType; }
    public String getAccEcnyLevel() { return accEcnyLevel; }
    public void setAccEcnyLevel(String accEcnyLevel) { this.accEcnyLevel = accEcnyLevel; }
}
