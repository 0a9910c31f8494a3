// Stand-in for the host platform's ORM data manager of one entity type.
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IDataManager {

    IDataEntityType getDataEntityType();

    /** The save set of the rows: their changed properties only, or all of them. */
    Object getSaveDataSet(Object[] dataEntities, boolean onlyDirty);
}
