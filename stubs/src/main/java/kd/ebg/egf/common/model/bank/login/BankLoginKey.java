// Stand-in for the gateway framework's key of a bank login: tenant and bank login id.
package kd.ebg.egf.common.model.bank.login;

public class BankLoginKey {
    private String customId;
    private String bankLoginId;

    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getBankLoginId() { return bankLoginId; }
    public void setBankLoginId(String bankLoginId) { this.bankLoginId = bankLoginId; }
}
