/*
 * Stores and queries link-check records for each custom ID and bank login, using a time window on
 * either the update time or the notify time. Every query goes through timeFilter, which joins the
 * two ids with an inclusive start and end on the chosen field. The checked, alerted and
 * notice-count questions therefore differ only in field and window. Old rows are purged by update
 * time, counted back in whole days from today's midnight.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.model.monitor.LoginLinkCheckInfo;

import org.springframework.stereotype.Component;

/**
 * The results of the periodic checks of the connections to the banks' front machines, and when
 * each was notified.
 */
@Component
public class BankLoginLinkCheckRepository {

    private static final String ENTITY = "aqap_login_link_check";

    public boolean isHasChecked(String customID, String bankLoginID, LocalDateTime start, LocalDateTime end) {
        return QueryServiceHelper.exists(ENTITY, timeFilter(customID, bankLoginID, "update_time", start, end).toArray());
    }

    public List<LoginLinkCheckInfo> findByCustomIDAndLoginAndSearchTime(String customID, String bankLoginID, LocalDateTime start, LocalDateTime end) {
        QFilter filter = timeFilter(customID, bankLoginID, "update_time", start, end);
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(LoginLinkCheckInfo.class), filter.toArray());
        return RowMapper.toBeans(rows, LoginLinkCheckInfo.class);
    }

    /**
     * True when this login was notified within the last 30 minutes.
     */
    public boolean isHasAlertIn30Min(String customID, String bankLoginID) {
        LocalDateTime now = LocalDateTime.now();
        // The window runs from 30 minutes ago up to now, both ends inclusive; a notice at 10:00
        // still counts at 10:30 but not at 10:31.
        return QueryServiceHelper.exists(ENTITY, timeFilter(customID, bankLoginID, "notify_time", now.minusMinutes(30), now).toArray());
    }

    /**
     * How many notices were sent today for this login.
     */
    public int getBLoginNoticeNum(String customID, String bankLoginID) {
        LocalDateTime start = LocalDate.now().atStartOfDay();
        // The window runs from today's midnight to the next midnight; rows are counted by querying
        // only the id column and taking the size of the result.
        QFilter filter = timeFilter(customID, bankLoginID, "notify_time", start, start.plusDays(1));
        return QueryServiceHelper.query(ENTITY, "id", filter.toArray()).size();
    }

    public void save(LoginLinkCheckInfo info) {
        SaveServiceHelper.save(new DynamicObject[]{RowMapper.toRow(ENTITY, info)});
    }

    /**
     * Removes the records older than the given number of days.
     */
    public void deleteHistory(int days) {
        // With days = 7 on the 10th, the cutoff is midnight of the 3rd, and only rows updated
        // strictly before it are removed.
        LocalDateTime before = LocalDate.now().minusDays(days).atStartOfDay();
        DeleteServiceHelper.delete(ENTITY, new QFilter("update_time", "<", RowMapper.toStored(before)).toArray());
    }

    private QFilter timeFilter(String customID, String bankLoginID, String timeField, LocalDateTime start, LocalDateTime end) {
        QFilter filter = QFilter.of("custom_id = ? and bank_login_id = ?", customID, bankLoginID);
        filter.and(new QFilter(timeField, ">=", RowMapper.toStored(start)));
        filter.and(new QFilter(timeField, "<=", RowMapper.toStored(end)));
        return filter;
    }
}
