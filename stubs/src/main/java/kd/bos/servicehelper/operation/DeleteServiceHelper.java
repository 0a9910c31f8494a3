// Stand-in for the host platform's delete service: removes matching rows from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.bos.orm.store.Rows;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    /** Deletes the entity's rows that pass the filters and returns how many were deleted. */
    public static int delete(String entity, QFilter[] filters) {
        int n = 0;
        synchronized (MemoryStore.class) {
            for (DynamicObject row : Rows.select(entity, filters, null, 0)) {
                if (MemoryStore.delete(entity, row.getPkValue())) {
                    n++;
                }
            }
        }
        return n;
    }
}
