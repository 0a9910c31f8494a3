/*
 * Persists open-credit detail records and moves them from one payment state to the next. save
 * stamps times and writes the list inside a new transaction; on a repository failure it marks
 * rollback and throws a service exception. compareAndStateState checks that every record still has
 * the expected status, then applies the new status fields and a submit-success time. It saves
 * through save with insertAction false, so insert times stay as they are. It signals a mismatch or
 * a failed save by returning null instead of throwing.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.aqap.common.model.repository.OpenCreditRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpenCreditService {
    EBGLogger logger = EBGLogger.getInstance().getLogger(OpenCreditService.class);
    public static OpenCreditService getInstance(){
        return SpringContextUtil.getBean(OpenCreditService.class);
    }

    private String PAYMENTINFO_ENTITY = "aqap_bd_paymentinfo";
    @Autowired
    private OpenCreditRepository openCreditRepository;

    public boolean batchSeqIDExist(String batchSeqID) {
        return openCreditRepository.countByBatchSeqId(batchSeqID) > 0;
    }

    public boolean detailBizExist(String batchSeqID){
        return openCreditRepository.countDetailBizId(batchSeqID)>0;
    }
    public List<OpenCreditDetail> selectByBatchSeqID(String batchSeqID) {
        return openCreditRepository.findByBatchSeqId(batchSeqID);
    }

    /**
     * An empty list returns at once without opening a transaction. Otherwise every record gets a
     * new update time, and an insert time only when insertAction is true. The repository's
     * returned list is what comes back.
     */
    public List<OpenCreditDetail> save(List<OpenCreditDetail> openCreditDetails, boolean insertAction) {
        if (openCreditDetails.size() == 0) return openCreditDetails;
        openCreditDetails.forEach(paymentInfo -> {
            if (insertAction) paymentInfo.setInsertTime(LocalDateTime.now());
            paymentInfo.setUpdateTime(LocalDateTime.now());
        });
        TXHandle h = TX.requiresNew();//使用请requiresNew,不要使用required
        boolean failed = false;
        try {
            openCreditDetails = openCreditRepository.save(openCreditDetails);
        } catch (Exception e) {
            failed = true;
            h.markRollback();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("开证记录写入出现异常","OpenCreditService_0","ebg-aqap-common"), e);
        }finally {
            // Errors from closing the handle are swallowed only after a failed save, so they cannot
            // hide its exception; otherwise the save was not committed and the error is thrown.
            try {
                h.close();
            }catch (Throwable e){
                if (!failed) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("开证记录写入出现异常","OpenCreditService_0","ebg-aqap-common"), e);
                }
            }
        }
        return openCreditDetails;
    }

    /**
     * Checks and updates records in a single pass. With an expected state id of 1 and statuses 1
     * then 2, the first record is already changed in memory when the second fails the check. Null
     * is then returned and nothing is saved.
     */
    public List<OpenCreditDetail> compareAndStateState(List<OpenCreditDetail> openCreditDetails,
                                                          PaymentState expectedState,
                                                          PaymentState state) {
        for (Iterator iterator = openCreditDetails.iterator(); iterator.hasNext(); ) {
            OpenCreditDetail info = (OpenCreditDetail) iterator.next();
            if (info.getStatus().intValue() != expectedState.getId()) {
                logger.info("付款 :{} 的状态:{} 与预期的状态: {}不一致", info.getId(), info.getStatus(), expectedState.getId());
                return null;
            }
            info.setStatus(state.getId());
            info.setStatusMsg(state.getCnName());
            info.setStatusName(state.getEnName());
            info.setSubmitSuccessTime(LocalDateTime.now());
        }
        // The catch is reached only with a non-empty list, because save returns an empty list
        // without throwing. So get(0) always finds a record whose bank batch ID can be logged.
        try {
            return save(openCreditDetails, false);
        } catch (Throwable ex) {
            String bankBatchSeqID = openCreditDetails.get(0).getBankBatchSeqId();
            logger.error("银行批次号为:{}", bankBatchSeqID);
            logger.error("尝试修改状态失败" + ex.getMessage(), ex);
            return null;
        }
    }


}
