package kd.ebg.aqap.common.framework.match;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.model.DetailFieldConf;

/**
 * The layout of a bank's unstructured detail records: the names of the fields, in order, and the
 * separator, configured per bank version and bank interface.
 */
public class DetailFieldUtil {

    private static final String ENTITY = "receipt_bd_detail_field";

    /**
     * There is one shared instance; the class keeps no state between calls.
     */
    private static final DetailFieldUtil INSTANCE = new DetailFieldUtil();

    public static DetailFieldUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The layout of the interface's records; null when none is configured.
     */
    public DetailFieldConf getDetailField(String bankVersionID, String interfaceCode) {
        // Both bank version and interface code must match. Only the two fields read below are
        // loaded.
        DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, "detail_fields,split",
                QFilter.of("bank_version = ? and interface_code = ?", bankVersionID, interfaceCode).toArray());
        // No row means no layout is configured for this pair, so callers must handle null.
        if (row == null) {
            return null;
        }
        DetailFieldConf conf = new DetailFieldConf();
        conf.setDetailFields(row.getString("detail_fields"));
        conf.setSplit(row.getString("split"));
        return conf;
    }
}
