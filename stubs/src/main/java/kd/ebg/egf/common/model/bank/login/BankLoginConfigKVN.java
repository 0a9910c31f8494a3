// Stand-in for the gateway framework's bank login config item as key, value and name.
package kd.ebg.egf.common.model.bank.login;

public class BankLoginConfigKVN {
    private String bankConfigID;
    private String bankConfigValue;
    private String bankConfigName;

    public String getBankConfigID() { return bankConfigID; }
    public void setBankConfigID(String bankConfigID) { this.bankConfigID = bankConfigID; }
    public String getBankConfigValue() { return bankConfigValue; }
    public void setBankConfigValue(String bankConfigValue) { this.bankConfigValue = bankConfigValue; }
    public String getBankConfigName() { return bankConfigName; }
    public void setBankConfigName(String bankConfigName) { this.bankConfigName = bankConfigName; }
}
