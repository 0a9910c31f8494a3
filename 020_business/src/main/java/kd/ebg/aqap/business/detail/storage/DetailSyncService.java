/*
 * Caches an account's detail pages and their total under keys built from tenant, account, date,
 * currency, repeat flag, page size and page number; each entry expires after ten minutes.
 * Separately it stores the time of today's last bank fetch for a tenant and account, kept for a
 * day, which isExpire compares with the current time. Every writer deletes the key before
 * putIfAbsentWithExpire, so a new value replaces an old one. Readers treat a missing or empty
 * entry as no data.
 */
package kd.ebg.aqap.business.detail.storage;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Keeps today's details of an account, cut into pages, and their total in the cache for a short
 * while, so that paging through them does not read the database again; also keeps when today's
 * details of an account were last fetched from the bank.
 */
@Component
public class DetailSyncService {

    private static final String PAGE_PREFIX = "eb_detail_page_";
    private static final String TOTAL_PREFIX = "eb_detail_total_";
    private static final String TIMESTAMP_PREFIX = "eb_detail_today_";
    private static final int PAGING_MINUTES = 10;

    /**
     * Uses the same key as getPagingDetail, so a true result means a following get finds the page
     * unless it expires in between.
     */
    public boolean isHavingPagingDetail(String accNo, String date, String currency, Integer isKeyRepeat, int pageNum, int pageSize) {
        return CosmicCache.get(pageKey(accNo, date, currency, isKeyRepeat, pageNum, pageSize)) != null;
    }

    public List<DetailInfo> getPagingDetail(String accNo, String date, String currency, Integer isKeyRepeat, int pageNum, int pageSize) {
        String value = CosmicCache.get(pageKey(accNo, date, currency, isKeyRepeat, pageNum, pageSize));
        // A missing or empty entry yields an empty list rather than null.
        if (StringUtils.isEmpty(value)) {
            return new ArrayList<>(1);
        }
        return JSON.parseArray(value, DetailInfo.class);
    }

    public long getPagingTotalNum(String accNo, String date, String currency, Integer isKeyRepeat) {
        String value = CosmicCache.get(totalKey(accNo, date, currency, isKeyRepeat));
        // A missing total reads as 0.
        return StringUtils.isEmpty(value) ? 0L : Long.parseLong(value);
    }

    public void removePagingTotalNum(String accNo, String date, String currency, Integer isKeyRepeat) {
        CosmicCache.delete(totalKey(accNo, date, currency, isKeyRepeat));
    }

    /**
     * Stores the details in pages of pageSize, page numbers starting at 1.
     */
    public void savePagingDetail(List<DetailInfo> details, String accNo, String date, String currency, int pageSize, Integer isKeyRepeat) {
        // A non-positive page size stores everything as one page. For example, 25 details with
        // pageSize 0 become page 1 holding all 25. The key then carries the substituted size, so a
        // later lookup must pass that same size.
        if (pageSize <= 0) {
            pageSize = details.size() > 0 ? details.size() : 1;
        }
        int pageNum = 1;
        // Example: 25 details with pageSize 10 give pages 1, 2 and 3 holding 10, 10 and 5 details.
        // An empty list stores no page at all.
        for (int start = 0; start < details.size(); start += pageSize, pageNum++) {
            List<DetailInfo> page = details.subList(start, Math.min(start + pageSize, details.size()));
            String key = pageKey(accNo, date, currency, isKeyRepeat, pageNum, pageSize);
            // Deleting first lets the put-if-absent write store this page even when an older one
            // is cached under the key.
            CosmicCache.delete(key);
            CosmicCache.putIfAbsentWithExpire(key, JSON.toJSONString(page), PAGING_MINUTES, TimeUnit.MINUTES);
        }
    }

    public void savePagingTotalNum(String accNo, String date, String currency, int total, Integer isKeyRepeat) {
        String key = totalKey(accNo, date, currency, isKeyRepeat);
        CosmicCache.delete(key);
        CosmicCache.putIfAbsentWithExpire(key, String.valueOf(total), PAGING_MINUTES, TimeUnit.MINUTES);
    }

    /**
     * True when today's details of the account were not fetched from the bank within the last
     * given minutes.
     */
    public boolean isExpire(String accNo, String date, String customID, int minute) {
        // This key uses the customID argument rather than the context tenant used by the page
        // keys, and it has no currency part.
        String value = CosmicCache.get(TIMESTAMP_PREFIX + customID + "_" + accNo + "_" + date);
        if (StringUtils.isEmpty(value)) {
            return true;
        }
        // Example: stored at 10:00, checked at 10:04 with minute 5 gives 4 < 5, so false. Checked
        // exactly at 10:05, it is true.
        return System.currentTimeMillis() - Long.parseLong(value) >= TimeUnit.MINUTES.toMillis(minute);
    }

    public void recordTodayDetailTimestamp(String accNo, String date, String customID) {
        String key = TIMESTAMP_PREFIX + customID + "_" + accNo + "_" + date;
        CosmicCache.delete(key);
        // Kept for one day; after that isExpire finds no value and reports expired.
        CosmicCache.putIfAbsentWithExpire(key, String.valueOf(System.currentTimeMillis()), 1, TimeUnit.DAYS);
    }

    private String pageKey(String accNo, String date, String currency, Integer isKeyRepeat, int pageNum, int pageSize) {
        // Page size is part of the key, so the same details saved with another page size are
        // separate entries.
        return PAGE_PREFIX + tenant() + "_" + accNo + "_" + date + "_" + currency + "_" + isKeyRepeat + "_" + pageSize + "_" + pageNum;
    }

    private String totalKey(String accNo, String date, String currency, Integer isKeyRepeat) {
        return TOTAL_PREFIX + tenant() + "_" + accNo + "_" + date + "_" + currency + "_" + isKeyRepeat;
    }

    private String tenant() {
        EBContext context = EBContext.getContext();
        // The tenant comes from the current thread's EB context, so callers need it set to keep
        // tenants' keys apart.
        return context == null ? "" : context.getCustomID();
    }
}
