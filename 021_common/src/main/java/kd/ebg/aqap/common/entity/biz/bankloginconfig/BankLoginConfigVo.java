/*
 * Serializable description of one config item: an ID, a name and a description text as strings,
 * plus a mustInput flag.
 */
package kd.ebg.aqap.common.entity.biz.bankloginconfig;

import java.io.Serializable;

public class BankLoginConfigVo implements Serializable {

    private String bankConfigName;
    private String desc;
    private String bankConfigID;
    /**
     * mustInput is a primitive boolean, so an item whose setter never ran reads as false rather
     * than null.
     */
    private boolean mustInput;

    public String getBankConfigName() {
        return bankConfigName;
    }

    public void setBankConfigName(String bankConfigName) {
        this.bankConfigName = bankConfigName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBankConfigID() {
        return bankConfigID;
    }

    public void setBankConfigID(String bankConfigID) {
        this.bankConfigID = bankConfigID;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
