/*
 * Loads and saves the fetch-count records of balance reconciliation by account, currency and a
 * range of sync dates. Saving merges the insert and update lists into one list, hands it to a
 * single save, then copies the returned ids back onto the records.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.BalanceReconciliationRecord;

import org.springframework.stereotype.Component;

/**
 * How often the balance statements of an account and month were fetched from the bank.
 */
@Component
public class BalanceReconciliationRecordRepository {

    private static final String ENTITY = "aqap_balance_rc_record";

    public List<BalanceReconciliationRecord> findByAccNoAndCurrencyAndMonthBetween(String accNo, String currency, LocalDate startMonth, LocalDate endMonth) {
        // The LocalDate bounds are converted by RowMapper.toStored and compared with sync_date,
        // inclusive at both ends.
        QFilter filter = QFilter.of("acc_no = ? and currency = ? and sync_date >= ? and sync_date <= ?",
                accNo, currency, RowMapper.toStored(startMonth), RowMapper.toStored(endMonth));
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(BalanceReconciliationRecord.class), filter.toArray());
        return RowMapper.toBeans(rows, BalanceReconciliationRecord.class);
    }

    public void saveOrUpdateAll(List<BalanceReconciliationRecord> insertRecords, List<BalanceReconciliationRecord> updateRecords) {
        List<BalanceReconciliationRecord> all = new ArrayList<>(16);
        // Either list may be null; a null list counts as empty, and if both are empty nothing is
        // saved.
        if (insertRecords != null) {
            all.addAll(insertRecords);
        }
        if (updateRecords != null) {
            all.addAll(updateRecords);
        }
        if (all.isEmpty()) {
            return;
        }
        Object[] saved = SaveServiceHelper.save(RowMapper.toRows(ENTITY, all));
        RowMapper.copyIds(saved, all);
    }
}
