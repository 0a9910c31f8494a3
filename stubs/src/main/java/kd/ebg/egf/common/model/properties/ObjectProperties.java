// Stand-in for the gateway framework's object property bean (an attribute value of an object).
package kd.ebg.egf.common.model.properties;

public class ObjectProperties {
    private String attrValue;

    public String getAttrValue() { return attrValue; }
    public void setAttrValue(String attrValue) { this.attrValue = attrValue; }
}
