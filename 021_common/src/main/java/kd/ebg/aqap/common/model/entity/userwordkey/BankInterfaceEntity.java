/*
 * Pairs a bank version with an interface name under a numeric id; its getters and setters only
 * read and overwrite the fields, with no checks.
 */
package kd.ebg.aqap.common.model.entity.userwordkey;

import java.io.Serializable;

public class BankInterfaceEntity implements Serializable {

    private long id;
    private String bankVersion;
    private String interfaceName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
}
