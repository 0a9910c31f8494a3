// Stand-in for the host platform's operations on the entry rows of a form's data.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IEntryOperate {

    /** Appends an empty row to the entry and returns its index. */
    int createNewEntryRow(String entryKey);

    /** Appends count empty rows and returns their indexes. */
    int[] batchCreateNewEntryRow(String entryKey, int count);

    /** Removes all rows of the entry. */
    void deleteEntryData(String entryKey);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryRowCount(String entryKey);
}
