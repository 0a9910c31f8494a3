// Stand-in for the host platform's dynamic entity type: an entity named by its key in the in-memory store.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** All entities live in the one in-memory store, whose route is named after the entity. */
    @Override
    public String getDBRouteKey() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
