// Stand-in for the host platform's save service: writes rows to the in-memory store, inserting new
// ones and updating existing ones by id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.store.MemoryStore;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    /**
     * Inserts the rows without an id (assigning one from ID.genLongId) and updates the others; an
     * update keeps the stored properties that the row does not hold. Returns the saved rows.
     */
    public static Object[] save(DynamicObject[] rows) {
        synchronized (MemoryStore.class) {
            for (DynamicObject row : rows) {
                // a new row is stored itself, so the id assigned to it shows on the caller's row
                MemoryStore.save(merged(row));
            }
        }
        return rows;
    }

    private static DynamicObject merged(DynamicObject row) {
        DynamicObject stored = row.getPkValue() == null ? null : MemoryStore.find(row.getDataEntityType().getName(), row.getPkValue());
        if (stored == null) {
            return row;
        }
        for (String name : row.getPropertyNames()) {
            stored.set(name, row.get(name));
        }
        return stored;
    }

    public static Object[] save(IDataEntityType type, Object[] rows) {
        DynamicObject[] r = new DynamicObject[rows.length];
        for (int i = 0; i < rows.length; i++) {
            r[i] = (DynamicObject) rows[i];
        }
        return save(r);
    }

    /** Updates the rows whose id is stored; rows not in the store are left out, as an UPDATE would. */
    public static void update(DynamicObject[] rows) {
        synchronized (MemoryStore.class) {
            for (DynamicObject row : rows) {
                if (row.getPkValue() != null && MemoryStore.exists(row.getDataEntityType().getName(), row.getPkValue())) {
                    MemoryStore.save(merged(row));
                }
            }
        }
    }

    public static void update(DynamicObject row) {
        update(new DynamicObject[]{row});
    }

    /** Saves the rows as the save operation of the entity, reporting the saved ids or the failure. */
    public static OperationResult saveOperate(String entity, DynamicObject[] rows, OperateOption option) {
        // The option is ignored and no validation or operation plugin runs here, unlike the
        // platform's saveOperate, which runs the entity's save operation with its validators and
        // plugins.
        OperationResult result = new OperationResult();
        try {
            for (Object saved : save(rows)) {
                result.getSuccessPkIds().add(((DynamicObject) saved).getPkValue());
            }
            result.setSuccess(true);
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
