// Stand-in for the gateway framework's licence detail (one licence in use) bean.
package kd.ebg.egf.common.model.license;

public class LicenseDetail {
    private String moduleCode;
    private String customId;
    private String bankLoginId;
    private String accNo;

    public String getModuleCode() { return moduleCode; }
    public void setModuleCode(String moduleCode) { this.moduleCode = moduleCode; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getBankLoginId() { return bankLoginId; }
    public void setBankLoginId(String bankLoginId) { this.bankLoginId = bankLoginId; }
    public String getAccNo() { return accNo; }
    public void setAccNo(String accNo) { this.accNo = accNo; }
}
