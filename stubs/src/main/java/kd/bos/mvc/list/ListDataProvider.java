// Stand-in for the host platform's provider of a list's rows: a page of the rows of the list's
// entity that pass its filters, and their total count. Plug-ins may supply their own.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.Rows;

public class ListDataProvider {

    private String entityId;
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;
    private final QueryResult queryResult = new QueryResult();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }

    /** The rows from index start, at most limit of them. */
    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = Rows.select(entityId, qFilters.toArray(new QFilter[0]), orderBy, 0);
        DynamicObjectCollection page = new DynamicObjectCollection(new DynamicObjectType(entityId), null);
        for (int i = start; i < rows.size() && (limit <= 0 || i < start + limit); i++) {
            page.add(rows.get(i));
        }
        queryResult.setCollection(page);
        queryResult.setDataCount(rows.size());
        return page;
    }

    /** The number of rows passing the filters, as counted by the last getData. */
    public int getRealCount() {
        return queryResult.getDataCount();
    }

    /** The last page loaded and the total count. */
    public static class QueryResult {

        private DynamicObjectCollection collection;
        private int dataCount;

        public void setCollection(DynamicObjectCollection collection) {
            this.collection = collection;
        }

        public int getDataCount() {
            return dataCount;
        }

        public void setDataCount(int dataCount) {
            this.dataCount = dataCount;
        }
    }
}
