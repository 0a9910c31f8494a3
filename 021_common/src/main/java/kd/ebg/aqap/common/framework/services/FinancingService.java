/*
 * Stores financing records in the aqap_bd_financing entity and moves them from one state to
 * another. save builds rows with RowMapper, saves them and hands the saved rows back to
 * RowMapper.copyIds. selectByBatchSeqID loads every record of one batch. compareAndStateState
 * checks all statuses first, then rewrites the status fields and goes through save, so a state
 * change and its save happen in one call. Static callers reach the Spring bean through
 * getInstance.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.aqap.common.model.repository.RowMapper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.stereotype.Service;

/**
 * Stores financing purchases and redemptions and moves them through their states.
 */
@Service
public class FinancingService {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FinancingService.class);

    private static final String ENTITY = "aqap_bd_financing";

    /**
     * Returns the bean from the Spring context rather than a new instance.
     */
    public static FinancingService getInstance() {
        return SpringContextUtil.getBean(FinancingService.class);
    }

    public List<FinancingInfo> save(List<FinancingInfo> infos) {
        // An empty list skips the save call and comes back as it was passed in.
        if (!infos.isEmpty()) {
            Object[] saved = SaveServiceHelper.save(RowMapper.toRows(ENTITY, infos));
            // The method returns the same list object it received, not new beans built from the
            // saved rows.
            RowMapper.copyIds(saved, infos);
        }
        return infos;
    }

    public List<FinancingInfo> selectByBatchSeqID(String batchSeqID) {
        // Loads only the properties RowMapper lists for FinancingInfo, with the batch id passed as
        // a bound parameter to the filter.
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(FinancingInfo.class),
                QFilter.of("batch_seq_id = ?", batchSeqID).toArray());
        return RowMapper.toBeans(rows, FinancingInfo.class);
    }

    /**
     * Moves every record from the expected state to the target state and saves them; when any
     * record is not in the expected state, nothing is saved and null is returned.
     */
    public List<FinancingInfo> compareAndStateState(List<FinancingInfo> infos, FinancingState expectState, FinancingState targetState) {
        // The check pass runs before any change, so one mismatch leaves every record untouched in
        // memory as well as in storage.
        for (FinancingInfo info : infos) {
            if (info.getStatus() != expectState.getId()) {
                logger.info("理财 :{} 的状态:{} 与预期的状态: {}不一致", info.getId(), info.getStatus(), expectState.getId());
                return null;
            }
        }
        for (FinancingInfo info : infos) {
            // The status id, English name and Chinese name all come from the target state.
            info.setStatus(targetState.getId());
            info.setStatusName(targetState.getEnName());
            info.setStatusMsg(targetState.getCnName());
            // Each record reads the clock separately, so times within one batch can differ
            // slightly.
            info.setSubmitSuccessTime(LocalDateTime.now());
        }
        return save(infos);
    }
}
