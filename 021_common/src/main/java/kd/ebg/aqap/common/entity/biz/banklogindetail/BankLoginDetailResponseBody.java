/*
 * Serializable result giving a bankLoginID, a bankLoginName and a list of config entries.
 */
package kd.ebg.aqap.common.entity.biz.banklogindetail;

import java.io.Serializable;
import java.util.List;

import kd.ebg.egf.common.model.bank.login.BankLoginConfigKVN;

public class BankLoginDetailResponseBody implements Serializable {

    /**
     * Entries are BankLoginConfigKVN objects from kd.ebg.egf.common.model.bank.login. The list
     * reference is kept as given and returned without copying.
     */
    private List<BankLoginConfigKVN> configs;
    private String bankLoginID;
    private String bankLoginName;

    public List<BankLoginConfigKVN> getConfigs() {
        return configs;
    }

    public void setConfigs(List<BankLoginConfigKVN> configs) {
        this.configs = configs;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBankLoginName() {
        return bankLoginName;
    }

    public void setBankLoginName(String bankLoginName) {
        this.bankLoginName = bankLoginName;
    }
}
