/*
 * Reads and writes the per-day detail sync records of an account through the platform's ORM
 * helpers. Every range query shares the filter built by filter: it matches customer and account,
 * optionally currency, and a sync-date range that includes both ends. Rows become beans and beans
 * become rows through RowMapper. RowMapper stores LocalDate values as the Date at the start of the
 * day, so the range bounds and stored days compare alike.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.DetailSyncRecord;

import org.springframework.stereotype.Component;

/**
 * One record per account, currency and day: how often the day's details were fetched from the
 * bank, and whether they are complete.
 */
@Component
public class DetailSyncRecordRepository {

    private static final String ENTITY = "aqap_bd_detail_sync_record";

    /**
     * Counts by loading the id of each matching row and taking the size of the list; a null or
     * empty currency counts every currency.
     */
    public long countByCustomIDAndAccNoAndSyncDateBetween(String customID, String accNo, String currency, LocalDate startDate, LocalDate endDate) {
        return QueryServiceHelper.query(ENTITY, "id", filter(customID, accNo, currency, startDate, endDate).toArray()).size();
    }

    /**
     * syncCount is an exclusive bound: with syncCount 3, the records fetched 0, 1 or 2 times are
     * counted and those fetched 3 times are not.
     */
    public long countByCustomIDAndAccNoAndSyncDateBetweenAndSyncCountLessThan(String customID, String accNo, String currency,
                                                                             LocalDate startDate, LocalDate endDate, int syncCount) {
        QFilter filter = filter(customID, accNo, currency, startDate, endDate);
        filter.and(new QFilter("sync_count", "<", syncCount));
        return QueryServiceHelper.query(ENTITY, "id", filter.toArray()).size();
    }

    public void deleteByCustomIDAndAccNoAndSyncDateBetween(String customID, String accNo, String currency, LocalDate startDate, LocalDate endDate) {
        DeleteServiceHelper.delete(ENTITY, filter(customID, accNo, currency, startDate, endDate).toArray());
    }

    public List<DetailSyncRecord> findByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(String customID, String accNo, String currency,
                                                                                     LocalDate startDate, LocalDate endDate) {
        return load(filter(customID, accNo, currency, startDate, endDate));
    }

    /**
     * Unlike the range methods, this takes no currency, so one day yields one record for each
     * currency stored for the account.
     */
    public List<DetailSyncRecord> findByCustomIDAndAccNoAndSyncDate(String customID, String accNo, LocalDate syncDate) {
        return load(QFilter.of("custom_id = ? and acc_no = ? and sync_date = ?", customID, accNo, RowMapper.toStored(syncDate)));
    }

    public void save(DetailSyncRecord record) {
        saveAll(Collections.singletonList(record));
    }

    /**
     * Null or empty input returns before any save. After saving, the ids the store gave are copied
     * back onto the records by position, so a new record can later be written by id.
     */
    public void saveAll(List<DetailSyncRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        Object[] saved = SaveServiceHelper.save(RowMapper.toRows(ENTITY, records));
        RowMapper.copyIds(saved, records);
    }

    /**
     * A null currency takes the records of every currency.
     */
    private QFilter filter(String customID, String accNo, String currency, LocalDate startDate, LocalDate endDate) {
        QFilter filter = QFilter.of("custom_id = ? and acc_no = ?", customID, accNo);
        // An empty currency is treated like null and leaves currency out of the filter.
        if (currency != null && !currency.isEmpty()) {
            filter.and(new QFilter("currency", "=", currency));
        }
        filter.and(new QFilter("sync_date", ">=", RowMapper.toStored(startDate)));
        filter.and(new QFilter("sync_date", "<=", RowMapper.toStored(endDate)));
        return filter;
    }

    private List<DetailSyncRecord> load(QFilter filter) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(DetailSyncRecord.class), filter.toArray());
        return RowMapper.toBeans(rows, DetailSyncRecord.class);
    }
}
