// Stand-in for the gateway framework's relation of an exclusive bank login to its master bank login for one business type.
package kd.ebg.egf.common.model.bank.login;

public class BankLoginRel {
    private String customId;
    private String masterNumber;
    private String configType;
    private String exclusiveNumber;

    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getMasterNumber() { return masterNumber; }
    public void setMasterNumber(String masterNumber) { this.masterNumber = masterNumber; }
    public String getConfigType() { return configType; }
    public void setConfigType(String configType) { this.configType = configType; }
    public String getExclusiveNumber() { return exclusiveNumber; }
    public void setExclusiveNumber(String exclusiveNumber) { this.exclusiveNumber = exclusiveNumber; }
}
