/*
 * Saves and queries the transfer records between current and fixed deposits, mapping each between
 * its bean and a stored row through RowMapper. All finders build a QFilter and share one load path
 * that returns a list, possibly empty. Saving one record or many goes through the list save, which
 * copies the assigned ids back onto the beans, and update is that same save.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.CurAndFixedInfo;

import org.springframework.stereotype.Component;

/**
 * Transfers between current and fixed or notice deposits, with their state at the bank.
 */
@Component
public class CurAndFixedRepository {

    private static final String ENTITY = "aqap_bd_cur_and_fixed";

    public void save(CurAndFixedInfo info) {
        save(Collections.singletonList(info));
    }

    public List<CurAndFixedInfo> save(List<CurAndFixedInfo> infos) {
        // An empty list is returned unchanged without calling the save service; a null list throws
        // NullPointerException here.
        if (!infos.isEmpty()) {
            Object[] saved = SaveServiceHelper.save(RowMapper.toRows(ENTITY, infos));
            RowMapper.copyIds(saved, infos);
        }
        return infos;
    }

    public void update(CurAndFixedInfo info) {
        save(info);
    }

    public List<CurAndFixedInfo> selectInfoByID(String id) {
        // The id arrives as text and is parsed to a long, so a non-numeric id throws
        // NumberFormatException before any query runs.
        return load(QFilter.of("id = ?", Long.parseLong(id)));
    }

    public List<CurAndFixedInfo> selectByStatusBetweenUpdateTimeLowerSyncCount(int begin, int end, LocalDateTime updateTime, int maxSyncCount) {
        // The status bounds are inclusive, while update time and sync count are strict. With begin
        // 1, end 3 and maxSyncCount 5, a row in status 2 synced 4 times qualifies, and one synced
        // 5 times does not.
        return load(QFilter.of("status >= ? and status <= ? and update_time < ? and sync_count < ?",
                begin, end, RowMapper.toStored(updateTime), maxSyncCount));
    }

    public List<CurAndFixedInfo> selectByBatchSeqID(String batchSeqID) {
        return load(QFilter.of("batch_seq_id = ?", batchSeqID));
    }

    public long countByBatchSeqID(String batchSeqID) {
        // Counts by fetching only the ids and taking the size of the result.
        return QueryServiceHelper.query(ENTITY, "id", QFilter.of("batch_seq_id = ?", batchSeqID).toArray()).size();
    }

    public List<CurAndFixedInfo> findByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID) {
        return load(QFilter.of("batch_seq_id = ? and detail_seq_id = ?", batchSeqID, detailSeqID));
    }

    public List<CurAndFixedInfo> selectByNotifyIdAndFixedAcc(String notifyID, String fixedAccNo) {
        return load(QFilter.of("notify_id = ? and fixed_acc_no = ?", notifyID, fixedAccNo));
    }

    /**
     * Records in the given state last changed before the given time.
     */
    public List<CurAndFixedInfo> selectByStatusANdTime(LocalDateTime updateTime, int status) {
        return load(QFilter.of("status = ? and update_time < ?", status, RowMapper.toStored(updateTime)));
    }

    public List<CurAndFixedInfo> selectByReqNbr(String reqNbr) {
        return load(QFilter.of("req_nbr = ?", reqNbr));
    }

    public List<CurAndFixedInfo> selectByFixedAccNoAndCurAccNo(String fixedAccNo, String curAccNo) {
        return load(QFilter.of("fixed_acc_no = ? and acc_no = ?", fixedAccNo, curAccNo));
    }

    private List<CurAndFixedInfo> load(QFilter filter) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(CurAndFixedInfo.class), filter.toArray());
        return RowMapper.toBeans(rows, CurAndFixedInfo.class);
    }
}
