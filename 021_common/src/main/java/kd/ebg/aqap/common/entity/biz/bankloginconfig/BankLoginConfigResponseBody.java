/*
 * Serializable result pairing a bankVersionID and bankVersionName with a list of BankLoginConfigVo
 * items.
 */
package kd.ebg.aqap.common.entity.biz.bankloginconfig;

import java.io.Serializable;
import java.util.List;

public class BankLoginConfigResponseBody implements Serializable {

    private String bankVersionID;
    private String bankVersionName;
    /**
     * Each BankLoginConfigVo holds one config item's ID, name, description and mustInput flag. The
     * list is null until set and is returned as stored.
     */
    private List<BankLoginConfigVo> configs;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public List<BankLoginConfigVo> getConfigs() {
        return configs;
    }

    public void setConfigs(List<BankLoginConfigVo> configs) {
        this.configs = configs;
    }
}
