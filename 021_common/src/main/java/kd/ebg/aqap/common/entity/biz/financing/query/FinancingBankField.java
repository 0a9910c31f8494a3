/*
 * A single labelled key and value pair attached to a financing product through the bankFields list
 * of FinancingProductDetail.
 */
package kd.ebg.aqap.common.entity.biz.financing.query;

import java.io.Serializable;

public class FinancingBankField implements Serializable {

    private String name;
    private String key;
    private String value;

    public FinancingBankField() {
    }

    /**
     * Arguments come in the order key, value, name, which differs from the field order; swapping
     * them still compiles because all three are Strings.
     */
    public FinancingBankField(String key, String value, String name) {
        this.key = key;
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
