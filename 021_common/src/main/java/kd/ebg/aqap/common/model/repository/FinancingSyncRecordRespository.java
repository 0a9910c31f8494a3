/*
 * Records, per bank version and day, that the financing products were fetched. The exists check
 * tests for such a row and save adds one. Both store the day through RowMapper.toStored, so they
 * compare the same start-of-day Date.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.stereotype.Component;

/**
 * The days on which the financing products of a bank version were fetched.
 */
@Component
public class FinancingSyncRecordRespository {

    private static final String ENTITY = "aqap_bd_financing_sync";

    public boolean exitsByBankVersionIDAndSyncDate(String bankVersionID, LocalDate syncDate) {
        return QueryServiceHelper.exists(ENTITY,
                QFilter.of("bank_version_id = ? and sync_date = ?", bankVersionID, RowMapper.toStored(syncDate)).toArray());
    }

    /**
     * Always adds a fresh row and does not check for a row on the same day.
     */
    public void save(String bankVersionID, String customID, LocalDate syncDate) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("bank_version_id", bankVersionID);
        row.set("custom_id", customID);
        row.set("sync_date", RowMapper.toStored(syncDate));
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
