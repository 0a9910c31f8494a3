package kd.ebg.aqap.common.framework.properties;

import java.io.Serializable;

/**
 * A function a bank version offers that is switched by a property (e.g. a payment kind).
 */
public class BankPropertyFunItem implements Serializable {

    /**
     * This is a plain serializable holder. Changing its fields calls for a look at this
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
