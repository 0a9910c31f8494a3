// Stand-in for the host platform's show parameter of a list page: the entity listed, its filters,
// and how rows are picked from it.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Only stores what it is given. This stub has no getters for showApproved, multiSelect, lookUp or
 * f7Style, so their setters change nothing that can be read back.
 */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean showApproved = true;
    private boolean multiSelect;
    private boolean lookUp;
    private int f7Style;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final TreeFilterParameter treeFilterParameter = new TreeFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public TreeFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }
}
