// Stand-in for the gateway framework's key of an object property: tenant, object name, object id, attribute key.
package kd.ebg.egf.common.model.properties;

public class ObjectPropertiesKey {
    private String customID;
    private String objectName;
    private String objectID;
    private String attrKey;

    public String getCustomID() { return customID; }
    public void setCustomID(String customID) { this.customID = customID; }
    public String getObjectName() { return objectName; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public String getObjectID() { return objectID; }
    public void setObjectID(String objectID) { this.objectID = objectID; }
    public String getAttrKey() { return attrKey; }
    public void setAttrKey(String attrKey) { this.attrKey = attrKey; }
}
