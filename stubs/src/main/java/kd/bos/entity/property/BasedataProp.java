// Stand-in for the host platform's base data field property: the field holds a row of another
// entity (the base entity), shown by one of its properties, with the row's id kept in a companion
// property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends FieldProp {

    private String baseEntityId;
    private DynamicObjectType complexType;
    private String displayProp;
    private DynamicSimpleProperty refIdProp;
    private String refIdPropName;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /** A new property to hold the referenced row's id. */
    public DynamicSimpleProperty createRefIDProp() {
        return new DynamicSimpleProperty();
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }
}
