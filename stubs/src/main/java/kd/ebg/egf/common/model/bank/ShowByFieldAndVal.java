// Stand-in for the gateway framework's show-when condition of a config item: the item is shown
// when the named field holds the value.
package kd.ebg.egf.common.model.bank;

public class ShowByFieldAndVal {
    private String fieldName;
    private String fieldVal;

    public ShowByFieldAndVal(String fieldName, String fieldVal) {
        this.fieldName = fieldName;
        this.fieldVal = fieldVal;
    }

    public String getFieldName() { return fieldName; }
    public String getFieldVal() { return fieldVal; }
}
