/*
 * Reads and writes balance-reconciliation detail rows through the platform data services, mapping
 * rows to beans with RowMapper. Both finders build a QFilter on account, currency and month and
 * share one load path. Months become yyyyMM text, so a string comparison orders them by time.
 * Saving maps the beans to rows, saves them and copies the new ids back onto the beans, and
 * updating reuses that same save.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;

import org.springframework.stereotype.Component;

/**
 * The monthly balance statements of accounts, with their reconciliation state.
 */
@Component
public class BalanceReconciliationDetailRepository {

    private static final String ENTITY = "aqap_balance_rc_detail";

    public List<BalanceReconciliationDetail> findByAccNoAndCurrencyAndMonthBetween(String accNo, String currency, LocalDate startMonth, LocalDate endMonth) {
        // Both bounds are inclusive; for March to May 2024 the filter keeps "202403" through
        // "202405", and because only year and month are formatted, the day of each LocalDate is
        // ignored.
        QFilter filter = QFilter.of("acc_no = ? and currency = ? and month >= ? and month <= ?",
                accNo, currency, month(startMonth), month(endMonth));
        return load(filter);
    }

    public List<BalanceReconciliationDetail> findByCurrencyAndMonthAndAccNos(String currency, LocalDate month, List<String> accNos) {
        QFilter filter = QFilter.of("currency = ? and month = ?", currency, month(month));
        filter.and(new QFilter("acc_no", "in", accNos));
        return load(filter);
    }

    public void saveAll(List<BalanceReconciliationDetail> details) {
        // Null or empty input returns at once, so the save service is never called with no rows.
        if (details == null || details.isEmpty()) {
            return;
        }
        Object[] saved = SaveServiceHelper.save(RowMapper.toRows(ENTITY, details));
        RowMapper.copyIds(saved, details);
    }

    public void updateAll(List<BalanceReconciliationDetail> details) {
        saveAll(details);
    }

    /**
     * Months are stored as yyyyMM.
     */
    private String month(LocalDate month) {
        return month.format(DateTimeFormatter.ofPattern("yyyyMM"));
    }

    private List<BalanceReconciliationDetail> load(QFilter filter) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(BalanceReconciliationDetail.class), filter.toArray());
        return RowMapper.toBeans(rows, BalanceReconciliationDetail.class);
    }
}
