// Stand-in for the host platform's view of a list page: a form view that also sets up its filter
// panel, runs searches, loads its rows through a data provider (which plug-ins may supply) with
// the filters the plug-ins set, and keeps the rows shown. "refresh" reloads, "delete" removes the
// selected rows.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;

/**
 * Use as a form view; besides, declare the list's columns ({@link #addColumn}) and filter fields
 * ({@link #addFilterColumn}), then replay searches ({@link #search}), row selection
 * ({@link #setSelectedRows}) and operations; read back {@link #getRows}.
 */
public class ListView extends FormView {

    private static final int PAGE_SIZE = 20;

    private final ListShowParameter listShowParameter;
    private final List<AbstractColumnDesc> columns = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final TreeListView treeListView = new TreeListView();
    private List<QFilter> searchFilters = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private DynamicObjectCollection rows;

    public ListView(MainEntityType entityType, ListShowParameter showParameter) {
        super(entityType, showParameter);
        this.listShowParameter = showParameter;
    }

    /** The entity listed: the show parameter's bill form, else the view's entity. */
    @Override
    public String getEntityId() {
        return listShowParameter.getBillFormId() != null ? listShowParameter.getBillFormId() : super.getEntityId();
    }

    public void addColumn(AbstractColumnDesc column) {
        columns.add(column);
    }

    public CommonFilterColumn addFilterColumn(String fieldName) {
        CommonFilterColumn column = new CommonFilterColumn(fieldName);
        filterColumns.add(column);
        return column;
    }

    public TreeListView getTreeListView() {
        return treeListView;
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> out = new ArrayList<>();
        for (AbstractFormPlugin p : plugins()) {
            if (p instanceof AbstractListPlugin) {
                out.add((AbstractListPlugin) p);
            }
        }
        return out;
    }

    /** initTreeToolbar (tree list plug-ins), filterContainerInit, then the first load. */
    @Override
    protected void onOpened() {
        EventObject e = new EventObject(this);
        for (AbstractListPlugin p : listPlugins()) {
            if (p instanceof AbstractTreeListPlugin) {
                ((AbstractTreeListPlugin) p).initTreeToolbar(e);
            }
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(this, new FilterContainerInitEvent(new ArrayList<>(filterColumns)));
        for (AbstractListPlugin p : listPlugins()) {
            p.filterContainerInit(args);
        }
        refresh();
    }

    /**
     * A search in the filter panel: each chosen value filters its field (a list of values: any of
     * them; a list of two dates: from and to); filterContainerSearchClick goes to the plug-ins,
     * then the list reloads.
     */
    public void search(Map<String, Object> filterValues, List<Map<String, List<Object>>> fastFilterValues) {
        List<QFilter> filters = new ArrayList<>();
        for (Map.Entry<String, Object> e : filterValues.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List && ((List<?>) v).size() == 2
                    && ((List<?>) v).get(0) instanceof Date && ((List<?>) v).get(1) instanceof Date) {
                filters.add(new QFilter(e.getKey(), ">=", ((List<?>) v).get(0)).and(new QFilter(e.getKey(), "<=", ((List<?>) v).get(1))));
            } else if (v instanceof List) {
                filters.add(new QFilter(e.getKey(), "in", v));
            } else if (v != null) {
                filters.add(new QFilter(e.getKey(), "=", v));
            }
        }
        searchFilters = filters;
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(this, filterValues, fastFilterValues, new FilterParameter(new ArrayList<>(filters)));
        for (AbstractListPlugin p : listPlugins()) {
            p.filterContainerSearchClick(args);
        }
        refresh();
    }

    /**
     * Loads the first page: setFilter, beforeCreateListDataProvider, the provider's rows under the
     * filters (the search's, the plug-ins' and the show parameter's), then packageData for each
     * cell shown.
     */
    public void refresh() {
        SetFilterEvent filterEvent = new SetFilterEvent(this, new ArrayList<>(searchFilters));
        for (AbstractListPlugin p : listPlugins()) {
            p.setFilter(filterEvent);
        }
        List<QFilter> filters = new ArrayList<>(filterEvent.getQFilters());
        filters.addAll(listShowParameter.getListFilterParameter().getQFilters());
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        for (AbstractListPlugin p : listPlugins()) {
            p.beforeCreateListDataProvider(args);
        }
        ListDataProvider provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        provider.setEntityId(getEntityId());
        provider.setQFilters(filters);
        provider.setOrderBy(listShowParameter.getListFilterParameter().getOrderBy());
        // Only the first page is ever loaded. Unlike the platform's list, this stub has no way to
        // move to a later page.
        rows = provider.getData(0, PAGE_SIZE);
        // the total the pager shows, asked after the page as the host does
        provider.getRealCount();
        if (rows != null) {
            for (DynamicObject row : rows) {
                for (AbstractColumnDesc column : columns) {
                    PackageDataEvent e = new PackageDataEvent(column, row);
                    for (AbstractListPlugin p : listPlugins()) {
                        p.packageData(e);
                    }
                }
            }
        }
    }

    @Override
    protected OperationResult perform(String operateKey, ListSelectedRowCollection selected) {
        if ("refresh".equals(operateKey)) {
            refresh();
        } else if ("delete".equals(operateKey)) {
            OperationResult result = new OperationResult();
            for (ListSelectedRow row : selected) {
                if (MemoryStore.delete(getEntityId(), row.getPrimaryKeyValue())) {
                    result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                }
            }
            result.setSuccess(true);
            return result;
        }
        return super.perform(operateKey, selected);
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        return selectedRows;
    }

    /** The rows of the last load (null when the provider gave none). */
    public DynamicObjectCollection getRows() {
        return rows;
    }
}
