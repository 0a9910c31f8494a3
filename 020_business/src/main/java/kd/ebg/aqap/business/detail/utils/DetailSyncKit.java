package kd.ebg.aqap.business.detail.utils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Decides which days of an account's details are to be fetched from the bank, and records each
 * fetch: one sync record per account, currency and day (how often it was fetched, how many
 * details it gave, whether the fetch was complete), and for today a short-lived mark that keeps
 * the bank from being asked again within a few minutes.
 */
@Component
public class DetailSyncKit {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailSyncKit.class);

    /**
     * Only "1" counts as complete; any other value, null included, means the day is fetched again.
     */
    private static final String RECORD_COMPLETED = "1";
    private static final String TODAY_MARK = "eb_detail_sync_";
    /**
     * The today mark blocks a new bank fetch for 3 minutes.
     */
    private static final int TODAY_MARK_MINUTES = 3;
    private static final String BUSINESS_ISO_CURRENCY_KEY = "ebg_business_iso_currency";

    private DetailSyncRecordRepository repository() {
        return SpringContextUtil.getBean(DetailSyncRecordRepository.class);
    }

    /**
     * True when the day's details may be fetched now: a forced query always may; otherwise the
     * account's details of that day must not have been fetched within the last minutes.
     */
    public boolean canSync(String accNo, LocalDate date, boolean isDetailSupportMultiCurrency, String currency, String customID) {
        EBContext context = EBContext.getContext();
        // A forced query ignores the mark.
        if (context != null && context.isForceQueryDetail()) {
            return true;
        }
        // The mark is written only for today by insert_sync_detail, so for any other day this is
        // true. The currency must match the one insert_sync_detail took from the running params.
        return CosmicCache.get(todayMarkKey(customID, accNo, date, currency)) == null;
    }

    /**
     * Days between start and end (both included) that have no complete sync record, joined into
     * spans of consecutive days.
     */
    public List<SyncPeriod> getSyncPeriods(String accNo, LocalDate startDate, LocalDate endDate, boolean isDetailSupportMultiCurrency, String currency, String customID) {
        List<SyncPeriod> periods = new ArrayList<>(4);
        // If start is after end, no spans are returned.
        if (startDate.isAfter(endDate)) {
            return periods;
        }
        Map<LocalDate, DetailSyncRecord> records = findRecords(customID, accNo, currency, startDate, endDate);
        List<LocalDate> days = new ArrayList<>(16);
        for (LocalDate day = startDate; !day.isAfter(endDate); day = day.plusDays(1)) {
            DetailSyncRecord record = records.get(day);
            // Days with no record or an incomplete one are fetched.
            if (record == null || !RECORD_COMPLETED.equals(record.getIsCompleted())) {
                days.add(day);
            }
        }
        LocalDate spanStart = null;
        LocalDate last = null;
        for (LocalDate day : days) {
            if (spanStart == null) {
                spanStart = day;
            } else if (!day.equals(last.plusDays(1))) {
                periods.add(new SyncPeriod(spanStart, last));
                spanStart = day;
            }
            last = day;
        }
        if (spanStart != null) {
            periods.add(new SyncPeriod(spanStart, last));
        }
        return periods;
    }

    /**
     * Joins the given days of an account into spans of consecutive days.
     */
    public List<DetailCompensation> getDetailCompensations(List<LocalDate> dates, BankAcnt bankAcnt) {
        List<DetailCompensation> compensations = new ArrayList<>(4);
        // The caller's list is sorted as a copy and is not changed.
        List<LocalDate> days = new ArrayList<>(dates);
        Collections.sort(days);
        LocalDate spanStart = null;
        LocalDate last = null;
        for (LocalDate day : days) {
            // Repeated days are skipped; on the first day last is null, so this is false.
            if (day.equals(last)) {
                continue;
            }
            if (spanStart == null) {
                spanStart = day;
            } else if (!day.equals(last.plusDays(1))) {
                compensations.add(new DetailCompensation(bankAcnt, spanStart, last));
                spanStart = day;
            }
            last = day;
        }
        if (spanStart != null) {
            compensations.add(new DetailCompensation(bankAcnt, spanStart, last));
        }
        return compensations;
    }

    /**
     * Marks that the account's details were just fetched from the bank, for the days of the span
     * that are today.
     */
    public void insert_sync_detail(String accNo, String customID, LocalDate startDate, LocalDate endDate, long takeUpTime) {
        // takeUpTime is only logged.
        logger.info("账号{}从{}到{}的明细查询银行耗时{}毫秒", accNo, startDate, endDate, takeUpTime);
        LocalDate today = LocalDate.now();
        // The mark is set only when today lies inside the span. It is keyed by the context's
        // currency, which is null when no currency is in the running params.
        if (!today.isBefore(startDate) && !today.isAfter(endDate)) {
            String key = todayMarkKey(customID, accNo, today, currentCurrency());
            // Delete-then-put restarts the 3 minutes on every fetch.
            CosmicCache.delete(key);
            CosmicCache.putIfAbsentWithExpire(key, String.valueOf(System.currentTimeMillis()), TODAY_MARK_MINUTES, TimeUnit.MINUTES);
        }
    }

    /**
     * Records one bank fetch for each day of the span: the fetch count goes up, and the day is
     * complete when the fetch succeeded.
     */
    public void insertSyncDetailRecord(List<DetailInfo> detailInfos, String accNo, String bankName, String customID,
                                       LocalDate startDate, LocalDate endDate, String currency, boolean isSuccess) {
        Map<LocalDate, DetailSyncRecord> records = findRecords(customID, accNo, currency, startDate, endDate);
        Map<LocalDate, Integer> counts = new HashMap<>(16);
        if (detailInfos != null) {
            for (DetailInfo info : detailInfos) {
                if (info.getTransDate() != null) {
                    // Details are counted per transaction day. Details without a date are not
                    // counted.
                    counts.merge(info.getTransDate(), 1, Integer::sum);
                }
            }
        }
        List<DetailSyncRecord> toSave = new ArrayList<>(16);
        // Every day of the span, both ends included, gets a record saved, e.g. a 3-day span saves
        // 3 records.
        for (LocalDate day = startDate; !day.isAfter(endDate); day = day.plusDays(1)) {
            DetailSyncRecord record = records.get(day);
            if (record == null) {
                record = new DetailSyncRecord();
                record.setId(Sequence.genSequence());
                record.setCustomID(customID);
                record.setAccNo(accNo);
                record.setBankName(bankName);
                record.setCurrency(currency);
                record.setSyncDate(day);
                record.setSyncCount(0);
                record.setCompensationCount(0);
                record.setDetailCount(0);
            }
            record.setSyncCount(record.getSyncCount() + 1);
            if (isSuccess) {
                // On success the count is replaced by this fetch's count for the day, and a day
                // with no details gets 0.
                record.setDetailCount(counts.getOrDefault(day, 0));
                record.setIsCompleted(RECORD_COMPLETED);
            } else if (!RECORD_COMPLETED.equals(record.getIsCompleted())) {
                record.setIsCompleted(CosmicConstants.DETAIL_RECORD_NOT_COMPLETED);
            }
            toSave.add(record);
        }
        repository().saveAll(toSave);
    }

    private Map<LocalDate, DetailSyncRecord> findRecords(String customID, String accNo, String currency, LocalDate startDate, LocalDate endDate) {
        Map<LocalDate, DetailSyncRecord> map = new HashMap<>(16);
        List<DetailSyncRecord> records = repository().findByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(customID, accNo, currency, startDate, endDate);
        if (records != null) {
            for (DetailSyncRecord record : records) {
                // If two records share a day, the later one in the list is used.
                map.put(record.getSyncDate(), record);
            }
        }
        return map;
    }

    private String currentCurrency() {
        EBContext context = EBContext.getContext();
        if (context == null || context.getRunningParams() == null) {
            return null;
        }
        Object currency = context.getRunningParams().get(BUSINESS_ISO_CURRENCY_KEY);
        return currency == null ? null : currency.toString();
    }

    private String todayMarkKey(String customID, String accNo, LocalDate date, String currency) {
        // A null currency becomes "null" in the key.
        return TODAY_MARK + customID + "_" + accNo + "_" + date + "_" + currency;
    }
}
