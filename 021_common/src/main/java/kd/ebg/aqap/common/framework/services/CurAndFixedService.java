/*
 * Persists and queries current/fixed deposit transfer records through CurAndFixedRepository,
 * adding timestamps on save and a guarded status transition. Most query methods pass straight
 * through to the repository, while findByReqNbr also filters by sub business type in memory.
 * compareAndStateState checks each record's current status before saving the new one, and it
 * signals a mismatch or a save failure by returning null instead of throwing.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.aqap.common.model.repository.CurAndFixedRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.stereotype.Service;

@Service
public class CurAndFixedService {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedService.class);
    private CurAndFixedRepository curAndFixedRepository;

    /**
     * The repository comes in by constructor injection, and getInstance below fetches the same
     * Spring bean for callers that are not injected.
     */
    public CurAndFixedService(CurAndFixedRepository curAndFixedRepository) {
        this.curAndFixedRepository = curAndFixedRepository;
    }

    public static CurAndFixedService getInstance() {
        return SpringContextUtil.getBean(CurAndFixedService.class);
    }

    public void save(CurAndFixedInfo curAndFixedInfo) {
        curAndFixedRepository.save(curAndFixedInfo);
    }

    public List<CurAndFixedInfo> save(List<CurAndFixedInfo> curAndFixedInfos) {
        return this.save(curAndFixedInfos, false);
    }

    /**
     * Stamps updateTime on every record and insertTime only when isInsert is true. now() is read
     * separately for each field and record, so the two times on one record can differ slightly.
     * The single-argument overload passes false, so it never sets insertTime.
     */
    public List<CurAndFixedInfo> save(List<CurAndFixedInfo> curAndFixedInfos, boolean isInsert) {
        curAndFixedInfos.forEach(curAndFixedInfo -> {
            if (isInsert) {
                curAndFixedInfo.setInsertTime(LocalDateTime.now());
            }
            curAndFixedInfo.setUpdateTime(LocalDateTime.now());
        });
        return curAndFixedRepository.save(curAndFixedInfos);
    }

    public void update(CurAndFixedInfo curAndFixedInfo) {
        curAndFixedRepository.update(curAndFixedInfo);
    }

    public List<CurAndFixedInfo> selectInfoByID(String id) {
        return curAndFixedRepository.selectInfoByID(id);
    }

    public List<CurAndFixedInfo> findByStatusBetweenUpdateTimeLowerSyncCount(int begin, int end, LocalDateTime beginTime,
                                                                             int maxSyncCount) {
        return curAndFixedRepository.selectByStatusBetweenUpdateTimeLowerSyncCount(begin, end, beginTime, maxSyncCount);
    }

    public List<CurAndFixedInfo> compareAndStateState(List<CurAndFixedInfo> curAndFixedInfos, CurAndFixedState expectState,
                                                      CurAndFixedState targetState) {
        for (CurAndFixedInfo curAndFixedInfo : curAndFixedInfos) {
            // Records are changed in memory one by one. If the third record mismatches, the first
            // two already carry the target status, but nothing is saved and null is returned.
            if (curAndFixedInfo.getStatus() != expectState.getId()) {
                logger.info("定活互转 :{} 的状态:{} 与预期的状态: {}不一致", curAndFixedInfo.getId(), curAndFixedInfo.getStatus(),
                        expectState.getId());
                return null;
            }
            curAndFixedInfo.setStatus(targetState.getId());
            curAndFixedInfo.setStatusMsg(targetState.getCnName());
            curAndFixedInfo.setStatusName(targetState.getEnName());
            // update time
            curAndFixedInfo.setSubmitSuccessTime(LocalDateTime.now());
        }
        // Save failures are logged with the first record's batch sequence id and turned into a
        // null result, so callers must treat null as "not transitioned" in both the mismatch and
        // the failure case.
        try {
            return save(curAndFixedInfos);
        } catch (Exception ex) {
            String bankBatchSeqId = curAndFixedInfos.get(0).getBatchSeqId();
            logger.info("银行批次号为:{}", bankBatchSeqId);
            logger.info("尝试修改状态失败", ex);
            return null;
        }

    }

    public List<CurAndFixedInfo> selectByBatchSeqID(String batchSeqID) {
        return curAndFixedRepository.selectByBatchSeqID(batchSeqID);
    }

    public boolean batchSeqIDExist(String batchSeqID) {
        // Any positive count means the id exists: a count of 2 gives true and 0 gives false.
        return curAndFixedRepository.countByBatchSeqID(batchSeqID) > 0;
    }

    public List<CurAndFixedInfo> selectByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID) {
        return curAndFixedRepository.findByBatchSeqIDAndDetailSeqID(batchSeqID, detailSeqID);
    }

    public List<CurAndFixedInfo> selectByNotifyIdAndFixedAccNo(String notifyID, String fixedAccNo) {
        return curAndFixedRepository.selectByNotifyIdAndFixedAcc(notifyID, fixedAccNo);
    }

    public List<CurAndFixedInfo> findByTimeAndStatus(LocalDateTime localDateTime, int status) {
        return curAndFixedRepository.selectByStatusANdTime(localDateTime, status);
    }

    public List<CurAndFixedInfo> findByReqNbr(String reqNbr, String subBizType) {
        List<CurAndFixedInfo> curAndFixedInfos = curAndFixedRepository.selectByReqNbr(reqNbr);
        // subBizType must be non-null because equalsIgnoreCase is called on it. Matching ignores
        // case, and records whose own sub business type is null are dropped.
        curAndFixedInfos = curAndFixedInfos.stream().filter(
                curAndFixedInfo -> subBizType.equalsIgnoreCase(curAndFixedInfo.getSubBizType())
        ).collect(Collectors.toList());
        return curAndFixedInfos;
    }

    public List<CurAndFixedInfo> findByFixedAndCurAccNo(String fixedAccNo, String curAccNo) {
        return curAndFixedRepository.selectByFixedAccNoAndCurAccNo(fixedAccNo, curAccNo);
    }
}
