/*
 * Holds one control entry as a serializable bean: a strategy string, its value, an id, a customer
 * number and an enable flag, all reached through plain accessors that do no checking.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;

/**
 * PayControl
 */
public class PayControl implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strategy;
    private String value;
    private String id;
    private String customerNo;
    /**
     * A primitive boolean, so isEnable() returns false on a new instance until setEnable(true) is
     * called.
     */
    private boolean enable;

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
