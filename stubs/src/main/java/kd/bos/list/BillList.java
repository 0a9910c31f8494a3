// Stand-in for the host platform's grid of a list page, with its state (the sort order chosen).
package kd.bos.list;

import kd.bos.form.control.AbstractGrid;

public class BillList extends AbstractGrid {

    private final EntryState entryState = new EntryState();

    public EntryState getEntryState() {
        return entryState;
    }

    /** The state of the grid: the sort order chosen ("field asc|desc, ..."), or null. */
    public static class EntryState {

        private String sortInfo;

        /**
         * Nothing in this stub sets sortInfo, so this is always null, even after the user picks a
         * sort.
         */
        public String getSortInfo() {
            return sortInfo;
        }
    }
}
