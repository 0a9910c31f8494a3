/*
 * Reads and writes bank transaction details, mapping beans and stored rows through RowMapper.
 * Finders build a QFilter from fixed conditions, an inclusive trans_date range and optional
 * equality conditions. They then either return every match as a list or cut one page out of the
 * match set in memory, and both paths sort by sort_field, then id. Saving maps the beans to rows,
 * saves them and copies the new ids back, and updating reuses that save. Old rows can be paged out
 * by insert time and then deleted using the same cutoff.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageRequest;

import org.springframework.stereotype.Component;

/**
 * The transaction details of the accounts, as fetched from the banks.
 */
@Component
public class DetailInfoRepository {

    private static final String ENTITY = "aqap_bd_detailinfo";

    /**
     * The id breaks ties in sort_field, so paging over unchanged data gives a stable order.
     */
    private static final String ORDER_BY = "sort_field asc, id asc";

    public Page<DetailInfo> findByCustomIDAndBankVersionIDAndAccNoAndCurrencyAndTransDateBetween(String customID, String bankVersionID, String accNo, String currency,
                                                                                                 LocalDate startDate, LocalDate endDate, PageRequest pageRequest,
                                                                                                 boolean isFromEbgPage, Integer isKeyRepeat) {
        QFilter filter = QFilter.of("custom_id = ? and bank_version_id = ? and acc_no = ? and currency = ?", customID, bankVersionID, accNo, currency);
        dateBetween(filter, startDate, endDate);
        // A null isKeyRepeat leaves the duplicate mark out of the filter, so both marked and
        // unmarked rows come back.
        if (isKeyRepeat != null) {
            filter.and(new QFilter("is_key_repeat", "=", isKeyRepeat));
        }
        return page(filter, pageRequest);
    }

    /**
     * Like the paged query above, but any of the conditions may be left empty, and the screen's own
     * filters are added.
     */
    public Page<DetailInfo> findByCustomIDAndBankVersionIDAndAccNoAndCurrencyAndTransDateBetweenAllowNull(String customID, String bankVersionID, String accNo, String currency,
                                                                                                          LocalDate startDate, LocalDate endDate, Integer isKeyRepeat,
                                                                                                          List<QFilter> rowQFilters, PageRequest pageRequest) {
        // Only customID is required; each other condition is added only when it is neither null
        // nor an empty string.
        QFilter filter = QFilter.of("custom_id = ?", customID);
        addIfPresent(filter, "bank_version_id", bankVersionID);
        addIfPresent(filter, "acc_no", accNo);
        addIfPresent(filter, "currency", currency);
        addIfPresent(filter, "is_key_repeat", isKeyRepeat);
        if (startDate != null) {
            filter.and(new QFilter("trans_date", ">=", RowMapper.toStored(startDate)));
        }
        if (endDate != null) {
            filter.and(new QFilter("trans_date", "<=", RowMapper.toStored(endDate)));
        }
        // The caller's filters are ANDed on after the built ones, so they can only narrow the
        // result.
        if (rowQFilters != null) {
            for (QFilter rowFilter : rowQFilters) {
                filter.and(rowFilter);
            }
        }
        return page(filter, pageRequest);
    }

    /**
     * The details of the days that are not marked as suspected duplicates.
     */
    public List<DetailInfo> findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionID, LocalDate startDate, LocalDate endDate) {
        // Passes the constant for rows not marked as duplicates, so callers of this overload never
        // see marked rows.
        return findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionID, startDate, endDate, CosmicConstants.DETAIL_IS_KEY_REPEAT_N);
    }

    /**
     * The details of the days; a null isKeyRepeat takes them all.
     */
    public List<DetailInfo> findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionID, LocalDate startDate, LocalDate endDate, Integer isKeyRepeat) {
        QFilter filter = QFilter.of("acc_no = ? and bank_version_id = ?", accNo, bankVersionID);
        dateBetween(filter, startDate, endDate);
        addIfPresent(filter, "is_key_repeat", isKeyRepeat);
        return load(filter);
    }

    public List<DetailInfo> findByAccNoAndBankVersionIDAndTransDateBetweenAndUpdateTimeNot(String accNo, String bankVersionID, LocalDate startDate, LocalDate endDate, LocalDateTime updateTime) {
        QFilter filter = QFilter.of("acc_no = ? and bank_version_id = ?", accNo, bankVersionID);
        dateBetween(filter, startDate, endDate);
        // Keeps only the rows whose update time is not exactly the given instant after conversion.
        filter.and(new QFilter("update_time", "!=", RowMapper.toStored(updateTime)));
        return load(filter);
    }

    public List<DetailInfo> findByCustomIDAndAccNoAndCurrencyAndTransDateBetweenAndIsKeyRepeat(String customID, String accNo, String currency,
                                                                                               LocalDate startDate, LocalDate endDate, Integer isKeyRepeat) {
        QFilter filter = QFilter.of("custom_id = ? and acc_no = ? and currency = ?", customID, accNo, currency);
        dateBetween(filter, startDate, endDate);
        addIfPresent(filter, "is_key_repeat", isKeyRepeat);
        return load(filter);
    }

    public Page<DetailInfo> findByInsertTimeBefore(LocalDateTime insertTime, PageRequest pageRequest) {
        // Uses the same strict cutoff as deleteByInsertTimeBefore, so reading the pages first and
        // then deleting covers the same rows, provided no row with an older insert time is added
        // in between.
        return page(new QFilter("insert_time", "<", RowMapper.toStored(insertTime)), pageRequest);
    }

    public void deleteByInsertTimeBefore(LocalDateTime insertTime) {
        DeleteServiceHelper.delete(ENTITY, new QFilter("insert_time", "<", RowMapper.toStored(insertTime)).toArray());
    }

    /**
     * The stored row itself, or null.
     */
    public DynamicObject findById(Long id) {
        // Returns the platform row rather than a DetailInfo bean, loaded with the bean's mapped
        // properties.
        return BusinessDataServiceHelper.loadSingle(ENTITY, RowMapper.properties(DetailInfo.class), new QFilter("id", "=", id).toArray());
    }

    public void saveAll(List<DetailInfo> detailInfos) {
        // Null or empty input returns at once.
        if (detailInfos == null || detailInfos.isEmpty()) {
            return;
        }
        Object[] saved = SaveServiceHelper.save(RowMapper.toRows(ENTITY, detailInfos));
        RowMapper.copyIds(saved, detailInfos);
    }

    public void updateAll(List<DetailInfo> detailInfos) {
        saveAll(detailInfos);
    }

    /**
     * Both bounds are always added and inclusive, unlike the null-tolerant date checks of the
     * AllowNull finder.
     */
    private void dateBetween(QFilter filter, LocalDate startDate, LocalDate endDate) {
        filter.and(new QFilter("trans_date", ">=", RowMapper.toStored(startDate)));
        filter.and(new QFilter("trans_date", "<=", RowMapper.toStored(endDate)));
    }

    private void addIfPresent(QFilter filter, String field, Object value) {
        // Only the empty String is skipped along with null; an Integer 0 is a real value and still
        // filters.
        if (value != null && !"".equals(value)) {
            filter.and(new QFilter(field, "=", value));
        }
    }

    private List<DetailInfo> load(QFilter filter) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(DetailInfo.class), filter.toArray(), ORDER_BY);
        return RowMapper.toBeans(rows, DetailInfo.class);
    }

    private Page<DetailInfo> page(QFilter filter, PageRequest pageRequest) {
        // Loads every matching row and then slices, so the whole match set is read for each page.
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(DetailInfo.class), filter.toArray(), ORDER_BY);
        // Page numbers start at 0. With 45 rows and size 20, page 2 gives from 40 and to 45, which
        // is five rows; page 3 gives from 45 and an empty page, and the total stays 45.
        int from = Math.min(rows.length, pageRequest.getPageNumber() * pageRequest.getPageSize());
        int to = Math.min(rows.length, from + pageRequest.getPageSize());
        List<DetailInfo> content = new ArrayList<>(to - from);
        for (int i = from; i < to; i++) {
            // Only the rows inside the slice are converted to beans.
            content.add(RowMapper.toBean(rows[i], DetailInfo.class));
        }
        return new Page<>(content, pageRequest, rows.length);
    }
}
