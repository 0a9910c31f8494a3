package kd.ebg.aqap.common.model.repository;

import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.InstanceReg;

import org.springframework.stereotype.Component;

/**
 * The gateway nodes that have run, and whether each still runs.
 */
@Component
public class InstanceRegRepository {

    private static final String ENTITY = "aqap_instance_reg";

    /**
     * Nodes gone for longer than this many days are forgotten.
     */
    private static final int HISTORY_DAYS = 30;

    /**
     * An empty filter array loads every row.
     */
    public List<InstanceReg> findAll() {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(InstanceReg.class), new QFilter[0]);
        return RowMapper.toBeans(rows, InstanceReg.class);
    }

    /**
     * A null or empty list writes nothing; the ids the store gives are copied back onto the beans
     * by position.
     */
    public void save(List<InstanceReg> instanceRegs) {
        if (instanceRegs == null || instanceRegs.isEmpty()) {
            return;
        }
        Object[] saved = SaveServiceHelper.save(RowMapper.toRows(ENTITY, instanceRegs));
        RowMapper.copyIds(saved, instanceRegs);
    }

    /**
     * Removes the nodes no longer valid that started before the kept history.
     */
    public void clearHistory() {
        // Both conditions must hold: a node still valid is kept however old. The cut-off is 30
        // days before now, in the system zone.
        QFilter filter = QFilter.of("valid = ?", false);
        filter.and(new QFilter("start_time", "<", RowMapper.toStored(LocalDateTime.now().minusDays(HISTORY_DAYS))));
        DeleteServiceHelper.delete(ENTITY, filter.toArray());
    }
}
