// Stand-in for the gateway framework's bank login (front-end machine) bean.
package kd.ebg.egf.common.model.bank.login;

public class BankLogin {
    private BankLoginKey key;
    private String bankLoginName;
    private String bankLoginAlias;
    private String bankVersionId;
    private String bankVersionName;
    private String bankName;
    private String configType;
    private String enable;

    public BankLoginKey getKey() { return key; }
    public void setKey(BankLoginKey key) { this.key = key; }
    public String getBankLoginName() { return bankLoginName; }
    public void setBankLoginName(String bankLoginName) { this.bankLoginName = bankLoginName; }
    public String getBankLoginAlias() { return bankLoginAlias; }
    public void setBankLoginAlias(String bankLoginAlias) { this.bankLoginAlias = bankLoginAlias; }
    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
    public String getBankVersionName() { return bankVersionName; }
    public void setBankVersionName(String bankVersionName) { this.bankVersionName = bankVersionName; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getConfigType() { return configType; }
    public void setConfigType(String configType) { this.configType = configType; }
    public String getEnable() { return enable; }
    public void setEnable(String enable) { this.enable = enable; }
}
