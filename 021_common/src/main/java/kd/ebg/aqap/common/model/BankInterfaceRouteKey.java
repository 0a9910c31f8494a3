/*
 * Serializable holder grouping the tenant, bank version and interface name as three plain strings
 * with getters and setters.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;

/**
 * BankInterfaceRouteKey
 */
public class BankInterfaceRouteKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String customID;
    private String bankVersionID;
    private String interfaceName;

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
}
