// Stand-in for the host platform's save metadata: the rows to be written to one table.
package kd.bos.dataentity.metadata;

public interface ISaveDataTable {

    /** The table; in the in-memory store a table is named after its entity. */
    IDataEntityType getSchema();

    ISaveMetaRow[] getSaveRows();
}
