package kd.ebg.aqap.business.other.info;

/**
 * A bank version the gateway has loaded, with the name of its bank.
 */
public class BankVersionInfo {
    private String bankVersionID;
    private String bankName;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
