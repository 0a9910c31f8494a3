package kd.ebg.aqap.common.model.transform;

import java.util.List;

/**
 * One UPDATE statement and the parameter rows to run it with as a batch.
 */
public class BatchUpdateCollector {

    private String sql;
    private List<Object[]> listParas;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public List<Object[]> getListParas() {
        return listParas;
    }

    public void setListParas(List<Object[]> listParas) {
        this.listParas = listParas;
    }
}
