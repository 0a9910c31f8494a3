// Stand-in for the gateway framework's key of a bank login config item.
package kd.ebg.egf.common.model.bank.login;

public class BankLoginConfigKey {
    private String customId;
    private String bankVersionId;
    private String bankLoginId;
    private String bankConfigId;

    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
    public String getBankLoginId() { return bankLoginId; }
    public void setBankLoginId(String bankLoginId) { this.bankLoginId = bankLoginId; }
    public String getBankConfigId() { return bankConfigId; }
    public void setBankConfigId(String bankConfigId) { this.bankConfigId = bankConfigId; }
}
