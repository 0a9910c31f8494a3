// Stand-in for the host platform's ORM save set: the tables and rows that saving some rows would write.
package kd.bos.orm.datamanager;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ISaveDataTable;

public class SaveDataSet {

    private final List<ISaveDataTable> tables = new ArrayList<>();

    public List<ISaveDataTable> getTables() {
        return tables;
    }
}
