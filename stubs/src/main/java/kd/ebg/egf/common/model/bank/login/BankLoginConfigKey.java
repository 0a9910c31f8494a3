// Stand-in for the gateway framework's key of a bank login config item.
package kd.ebg.egf.common.model.bank.login;

public class BankLoginConfigKey {
    private String bankVersionId;
    private String bankConfigId;

    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
    public String getBankConfigId() { return bankConfigId; }
    public void setBankConfigId(String bankConfigId) { this.bankConfigId = bankConfigId; }
}
