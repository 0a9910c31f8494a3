package kd.ebg.aqap.business.detail.utils;

import java.time.LocalDate;

/**
 * A span of days (both ends included) whose details are fetched from the bank in one query.
 */
public class SyncPeriod {
    private LocalDate startDate;
    private LocalDate endDate;

    /**
     * The order of the dates is not checked; DetailSyncKit only builds spans whose start is not
     * after their end.
     */
    public SyncPeriod(LocalDate startDate, LocalDate endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }
}
