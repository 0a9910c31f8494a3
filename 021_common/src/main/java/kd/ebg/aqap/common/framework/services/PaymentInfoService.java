/*
 * Keeps the gateway's payment records: it writes them in their own transactions, selects them by
 * batch, status, time and owning node, changes their state, and archives old ones by status range.
 * Each record carries the id of its owning node in ebgID, and this service compares it with
 * nodeId, which is read once when the bean is built. modifyOwnToMe and
 * updateInvalidNodesFromSubmittingToUnknown hand records over to this node. compareAndStateState
 * changes state only on the in-memory list, so a save must follow, and recordStateChange writes a
 * separate history row per record. Submit records, notice messages, link payments and archives are
 * kept in their own repositories beside the main one.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.core.security.Signer;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.PaymentSigner;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfoArchive;
import kd.ebg.aqap.common.model.PaymentInfoRecord;
import kd.ebg.aqap.common.model.PaymentInfoUpdateRecord;
import kd.ebg.aqap.common.model.PaymentNoticeMsg;
import kd.ebg.aqap.common.model.repository.LinkPaymentInfoRepository;
import kd.ebg.aqap.common.model.repository.PaymentHashRepository;
import kd.ebg.aqap.common.model.repository.PaymentInfoArchiveRepository;
import kd.ebg.aqap.common.model.repository.PaymentInfoRecordRepository;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.model.repository.PaymentInfoUpdateRecordRepository;
import kd.ebg.aqap.common.model.repository.PaymentNoticeMsgRepository;
import kd.ebg.aqap.common.model.transform.PaymentTransFormer;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean; four repositories, the signer and the node id come through the constructor, and the
 * other three repositories are field-injected.
 */
@Service
public class PaymentInfoService
{

    EBGLogger log = EBGLogger.getInstance().getLogger(PaymentInfoService.class);
    private PaymentInfoRepository paymentInfoRepository;
    private PaymentInfoUpdateRecordRepository recordRepository;
    private PaymentHashRepository paymentHashRepository;
    private PaymentNoticeMsgRepository paymentExceptionRepository;

    /**
     * Set to true by the constructor and not changed in this class; together with a non-null
     * signer it controls the signed insert in save.
     */
    private boolean sign;
    /**
     * Id of this node, read once at construction; it is the value written to and matched against
     * each record's ebgID owner field.
     */
    private String nodeId;
    @Autowired
    private PaymentInfoArchiveRepository paymentInfoArchiveRepository;
    @Autowired
    PaymentInfoRecordRepository paymentInfoRecordRepository;
    @Autowired
    private LinkPaymentInfoRepository linkPaymentInfoRepository;
    private Signer<PaymentInfo> signer;


    public PaymentInfoService(PaymentInfoRepository paymentInfoRepository,
                              PaymentInfoUpdateRecordRepository recordRepository,
                              PaymentHashRepository paymentHashRepository,
                              PaymentNoticeMsgRepository paymentExceptionRepository,
                              PaymentSigner paymentSigner,
                              SingleNodeIDGetter nodeIDGetter)
    {
        this.paymentInfoRepository = paymentInfoRepository;
        this.recordRepository = recordRepository;
        this.paymentHashRepository = paymentHashRepository;
        this.paymentExceptionRepository = paymentExceptionRepository;
        this.sign = true;
        this.signer = paymentSigner;
        this.nodeId = nodeIDGetter.nodeID();
    }

    /**
     * Looks up the Spring-managed bean for callers that are not themselves injected.
     */
    public static PaymentInfoService getInstance()
    {
        return SpringContextUtil.getBean(PaymentInfoService.class);
    }

    public boolean batchSeqIDExist(String batchSeqID)
    {
        // True when at least one record carries the given batch number.
        return paymentInfoRepository.countByBatchSeqID(batchSeqID) > 0;
    }

    public long countByAccNoAndCustomID(int start, int end, String accNo, String customId)
    {
        return paymentInfoRepository.countByStatusBetweenAndAccNoAndCustomID(start, end, accNo, customId);
    }

    /**
     * 判断该银行批次的付款是否属于当前节点；未查到付款时视为属于当前节点。
     *
     * @param bankBatchSeqId 银行批次号
     */
    public boolean isBatchOwnMe(String bankBatchSeqId)
    {
        log.info("本批次付款是否属于本节点，当前节点为：" + nodeId);
        List<PaymentInfo> byBankBatchSeqID = paymentInfoRepository.findPackagedByBankBatchSeqID(bankBatchSeqId);
        if (byBankBatchSeqID != null && byBankBatchSeqID.size() > 0) {
            // Only the first packaged record is checked, so all records of one bank batch are
            // taken to share the same owner.
            PaymentInfo info = byBankBatchSeqID.get(0);
            log.info("付款批次号【" + info.getBatchSeqID() + "】的付款节点标记是：" + info.getEbgID());
            // Objects.equals also gives true when the stored owner and nodeId are both null.
            return Objects.equals(info.getEbgID(), nodeId);
        }
        return true;
    }

    /**
     * Sets this node as owner in two places: on the given in-memory list, which is returned
     * without being saved here, and on every stored aqap_bd_paymentinfo row of the bank batch,
     * loading only the ebg_id field and saving it back.
     */
    public List<PaymentInfo> modifyOwnToMe(List<PaymentInfo> paymentInfos, String bankBatchSeqId)
    {
        log.info("修改付款节点，当前节点为：" + nodeId);
        paymentInfos.forEach(info -> info.setEbgID(nodeId));
        QFilter filter = QFilter.of("bank_batch_seq_id=?", bankBatchSeqId);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("aqap_bd_paymentinfo", "ebg_id", filter.toArray());
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set("ebg_id", nodeId);
            }
            // Skipped when no stored row matches, so an unknown batch changes only the in-memory
            // list.
            SaveServiceHelper.save(dynamicObjects);
        }
        return paymentInfos;
    }

    public List<PaymentInfo> save(List<PaymentInfo> paymentInfos)
    {
        // Update path: records keep their insert time and are written through the repository's
        // save.
        return save(paymentInfos, false);
    }

    public List<PaymentInfo> updateInManual(List<PaymentInfo> paymentInfos)
    {
        // An empty list returns at once, without opening a transaction.
        if (paymentInfos.size() == 0) {
            return paymentInfos;
        }
        // The update time is set before the transaction opens, so it stays on the objects even
        // when the write is rolled back.
        paymentInfos.forEach(paymentInfo -> paymentInfo.setUpdateTime(LocalDateTime.now()));
        // requiresNew runs the write in its own transaction, apart from any the caller holds, so a
        // rollback here undoes only this write.
        TXHandle h = TX.requiresNew();
        boolean failed = false;
        try {
            paymentInfoRepository.updateAll(paymentInfos, true);
            return paymentInfos;
        } catch (Exception e) {
            failed = true;
            h.markRollback();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款记录写入出现异常。", "PaymentInfoService_0", "ebg-aqap-common"), e);
        } finally {
            // 关闭事务时的异常向上抛出；写入已失败时忽略，不覆盖原异常
            try {
                h.close();
            } catch (Throwable e) {
                if (!failed) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款记录写入出现异常。", "PaymentInfoService_0", "ebg-aqap-common"), e);
                }
            }
        }
    }

    /**
     * Writes the records in a new transaction and returns them. With insertAction each record gets
     * an insert time and an update time taken as it is reached; without it, only the update time
     * changes.
     */
    public List<PaymentInfo> save(List<PaymentInfo> paymentInfos, boolean insertAction)
    {
        // An empty list is returned unchanged and no transaction is opened.
        if (paymentInfos.size() == 0) {
            return paymentInfos;
        }
        paymentInfos.forEach(paymentInfo -> {
            if (insertAction) {
                paymentInfo.setInsertTime(LocalDateTime.now());
            }
            paymentInfo.setUpdateTime(LocalDateTime.now());
        });
        TXHandle h = TX.requiresNew();
        boolean failed = false;
        try {
            if (insertAction) {
                // The insert runs only when sign is true and a signer exists. The rows are
                // inserted first and then handed to signAndInsert, both inside this transaction,
                // so an exception from signing also marks the insert for rollback.
                if (sign && Objects.nonNull(signer)) {
                    paymentInfoRepository.insertAll(paymentInfos);
                    signer.signAndInsert(paymentInfos);
                }
            } else {
                // The list returned by the repository replaces the argument, so the caller gets
                // back what save returned.
                paymentInfos = paymentInfoRepository.save(paymentInfos);
            }
        } catch (Exception e) {
            failed = true;
            h.markRollback();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款记录写入出现异常。", "PaymentInfoService_0", "ebg-aqap-common"), e);
        } finally {
            // 关闭事务时的异常向上抛出；写入已失败时忽略，不覆盖原异常
            try {
                h.close();
            } catch (Throwable e) {
                if (!failed) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付款记录写入出现异常。", "PaymentInfoService_0", "ebg-aqap-common"), e);
                }
            }
        }
        return paymentInfos;
    }

    public List<PaymentInfo> selectByBatchSeqID(String batchSeqID)
    {
        return paymentInfoRepository.findByBatchSeqID(batchSeqID);
    }

    public List<PaymentInfo> selectByBankBatchSeqID(String bankBatchSeqID)
    {
        return paymentInfoRepository.findByBankBatchSeqID(bankBatchSeqID);
    }

    /**
     * Checks each record against expectedState and moves it to state, setting its id, its Chinese
     * name as the message and its English name. It returns null at the first record whose status
     * differs, and records before that one have already been changed in memory. Nothing is saved
     * here. Example: with expected SUBMITTING and three records where the second is UNKNOWN, the
     * result is null and only the first record is updated.
     */
    public List<PaymentInfo> compareAndStateState(List<PaymentInfo> paymentInfos,
                                                  PaymentState expectedState,
                                                  PaymentState state)
    {
        for (PaymentInfo info : paymentInfos) {
            if (info.getStatus() != expectedState.getId()) {
                log.info("付款 :{} 的状态:{} 与预期的状态: {}不一致", info.getId(), info.getStatus(),
                        expectedState.getId());
                return null;
            }
            info.setStatus(state.getId());
            info.setStatusMsg(state.getCnName());
            info.setStatusName(state.getEnName());
        }
        return paymentInfos;
    }

    /**
     * Writes one history row per record in a single repository call. The operation is "insert" or
     * "update" according to the flag, and each row gets its own value from Sequence.genSequence.
     */
    public void recordStateChange(List<PaymentInfo> paymentInfos, boolean insertAction)
    {
        List<PaymentInfoUpdateRecord> records = new ArrayList<>(paymentInfos.size());
        String updateOperation = insertAction ? "insert" : "update";
        for (PaymentInfo info : paymentInfos) {
            PaymentInfoUpdateRecord updateRecord = new PaymentInfoUpdateRecord();
            updateRecord.setId(info.getId());
            updateRecord.setUpdateBatchSeq(Sequence.genSequence());
            FieldUtils.fieldsCopy(info, updateRecord);
            // Update time and operation are set after the field copy, so the copy cannot overwrite
            // them.
            updateRecord.setUpdateTime(LocalDateTime.now());
            updateRecord.setOperation(updateOperation);
            records.add(updateRecord);
        }
        recordRepository.save(records);
    }

    /**
     * This node's records in the status range that were last updated before date, oldest update
     * first.
     */
    public List<PaymentInfo> selectByStatusAndOwnIsMe(int statusStart, int statusEnd, LocalDateTime date)
    {
        return paymentInfoRepository.findByStatusBetweenAndUpdateTimeLessThanAndEbgIDOrderByUpdateTimeAsc(statusStart,
                statusEnd, date,
                nodeId);
    }

    /**
     * Passes true here and false in the NotMe overload below; limitNum is handed to the
     * repository.
     */
    public List<PaymentInfo> selectByStatusAndOwnIsMe(LocalDateTime date, int limitNum)
    {
        return paymentInfoRepository.getNeedToQueryPaymentInfo(true, date, nodeId, limitNum);
    }

    /**
     * Same filter as the owner query above, but for records held by any other node, and with no
     * ordering requested.
     */
    public List<PaymentInfo> selectByStatusAndOwnIsNotMe(int statusStart, int statusEnd, LocalDateTime date)
    {
        return paymentInfoRepository.findByStatusBetweenAndUpdateTimeLessThanAndEbgIDNot(statusStart, statusEnd, date,
                nodeId);
    }

    public List<PaymentInfo> selectByStatusAndOwnIsNotMe(LocalDateTime date, int limitNum)
    {
        return paymentInfoRepository.getNeedToQueryPaymentInfo(false, date, nodeId, limitNum);
    }

    /**
     * Unlike the other status queries, the caller supplies the owner here instead of nodeId being
     * used.
     */
    public List<PaymentInfo> selectByStatus(int status, LocalDateTime date, String ebgID)
    {
        return paymentInfoRepository.findByStatusAndUpdateTimeLessThanAndEbgID(status, date, ebgID);
    }

    public List<PaymentInfo> selectByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID)
    {
        return paymentInfoRepository.findByBatchSeqIDAndDetailSeqID(batchSeqID, detailSeqID);
    }

    public List<PaymentInfo> selectByBatchSeqIDAndLinkpayDetailSeqId(String batchSeqID, String linkpaydetailSeqId)
    {
        return paymentInfoRepository.findByBatchSeqIDAndLinkpayDetailSeqId(batchSeqID, linkpaydetailSeqId);
    }

    /**
     * All of this node's records in the status, with no time limit.
     */
    public List<PaymentInfo> selectByStatus(int status)
    {
        return paymentInfoRepository.findByStatusAndEbgID(status, nodeId);
    }

    public List<PaymentInfo> findByStatusAndUpdateTimeLessThanAndInsertTimeAfterAndEbgIDNot(int status,
                                                                                            LocalDateTime dateTime)
    {
        // Besides the status and update-time filter, only records inserted in the last eight hours
        // and owned by other nodes are returned; at 14:00 that means records inserted after 06:00.
        return paymentInfoRepository
                .findByStatusAndUpdateTimeLessThanAndInsertTimeAfterAndEbgIDNot(status,
                        dateTime,
                        LocalDateTime.now().minusHours(8), nodeId);
    }

    public List<PaymentInfo> findByStatusAndInsertTimeBetweenAndEbgIDNot(int status,
                                                                         LocalDateTime dateTime,
                                                                         LocalDateTime limitTime)
    {
        return paymentInfoRepository
                .findByStatusAndInsertTimeBetweenAndEbgIDNot(status,
                        dateTime,
                        limitTime,
                        nodeId);
    }

    /**
     * This node's records in the status that were updated after dateTime.
     */
    public List<PaymentInfo> findByStatusAndUpdateTimeAfterAndEbgID(int status,
                                                                    LocalDateTime dateTime)
    {
        return paymentInfoRepository
                .findByStatusAndUpdateTimeAfterAndEbgID(status,
                        dateTime,
                        nodeId);
    }

    /**
     * First, for each node listed in nonExistences, its SUBMITTING records are moved to UNKNOWN:
     * the old status and message are kept in the back fields, the owner is set to this node, and
     * the records are saved. Then this node's own SUBMITTING records are settled. The method
     * returns true whenever it completes, and repository exceptions propagate to the caller.
     */
    public boolean updateInvalidNodesFromSubmittingToUnknown(List<String> nonExistences)
    {
        // The node id is read again from the SingleNodeIDGetter bean here, not taken from the
        // nodeId field.
        SingleNodeIDGetter nodeIDGetter = SpringContextUtil.getBean(SingleNodeIDGetter.class);
        String currentNode = nodeIDGetter.nodeID();
        for (String node : nonExistences) {
            List<PaymentInfo> submittingInfos = paymentInfoRepository
                    .findByStatusAndEbgID(PaymentState.SUBMITTING.getId(), node);
            Optional.ofNullable(submittingInfos).ifPresent(paymentInfos -> {
                paymentInfos.forEach(info -> {
                    info.setBackStatus(info.getStatus());
                    info.setBackStatusMsg(info.getStatusMsg());
                    info.setStatus(PaymentState.UNKNOWN.getId());
                    info.setStatusName(PaymentState.UNKNOWN.getEnName());
                    info.setStatusMsg(PaymentState.UNKNOWN.getCnName());
                    info.setEbgID(currentNode);
                });
                paymentInfoRepository.save(paymentInfos);
            });
            log.info("检查历史节点{}状态为“提交中SUBMITTING”的付款数据，尝试修改为当前节点{}“交易结果未知”，已找到{}条",
                    node, currentNode, submittingInfos.size());
        }
        // 查当前节点为提交中的付款
        List<PaymentInfo> submittingInfos = paymentInfoRepository
                .findByStatusAndEbgID(PaymentState.SUBMITTING.getId(), currentNode);
        // This node's own SUBMITTING payments keep their owner. They are switched to UNKNOWN only
        // when no submit marker is cached for the bank batch of each payment.
        if (submittingInfos.size() > 0) {
            Optional.ofNullable(submittingInfos).ifPresent(paymentInfos -> {
                List<PaymentInfo> unknownInfos = new ArrayList<>(paymentInfos.size());
                paymentInfos.forEach(info -> {
                    // A record whose batch still has a marker keeps SUBMITTING and is left out of
                    // unknownInfos.
                    if (this.checkSubmitRepeat(info.getBankBatchSeqID())) {
                        return;
                    }
                    info.setBackStatus(info.getStatus());
                    info.setBackStatusMsg(info.getStatusMsg());
                    info.setStatus(PaymentState.UNKNOWN.getId());
                    info.setStatusName(PaymentState.UNKNOWN.getEnName());
                    info.setStatusMsg(PaymentState.UNKNOWN.getCnName());
                    unknownInfos.add(info);
                });
                if (unknownInfos.size() > 0) {
                    paymentInfoRepository.save(unknownInfos);
                    log.info("检查当前节点{}状态为“提交中SUBMITTING”的付款数据，尝试修改为“交易结果未知”，已找到{}条",
                            currentNode, unknownInfos.size());
                }
                // A shorter UNKNOWN list means at least one record was skipped because of its
                // cache marker.
                if (unknownInfos.size() < paymentInfos.size()) {
                    log.info("检查到付款处于任务处理中");
                }
            });
        }
        return true;
    }

    /**
     * Returns true only when the cache holds the key "eb_pay_" plus the given bank batch number
     * with a non-empty value; a missing key or an empty value gives false. Example: batch B1 is
     * looked up as eb_pay_B1.
     */
    public boolean checkSubmitRepeat(String key)
    {
        String ebKey = "eb_pay_" + key;
        if (CosmicCache.contains(ebKey)) {
            String value = CosmicCache.get(ebKey);
            if (!StringUtils.isEmpty(value)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Copies the records last updated before updateTime whose status is in the range into archive
     * rows stamped with the archive time. It saves those rows and only then deletes the originals
     * by the same filter, so nothing is deleted when no record matched.
     */
    public void archivePaymentInfo(LocalDateTime updateTime, int statusStart, int statusEnd)
    {
        List<PaymentInfo> paymentInfos = paymentInfoRepository
                .findByUpdateTimeBeforeAndStatusBetween(updateTime, statusStart, statusEnd);
        log.info("准备归档的支付记录数：" + paymentInfos.size());
        List<PaymentInfoArchive> paymentInfoArchives = new ArrayList<>(1);
        PaymentInfoArchive paymentInfoArchive;
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfoArchive = new PaymentInfoArchive();
            FieldUtils.fieldsCopy(paymentInfo, paymentInfoArchive);
            paymentInfoArchive.setArchiveTime(LocalDateTime.now());
            paymentInfoArchives.add(paymentInfoArchive);
        }
        if (paymentInfoArchives.size() > 0) {
            paymentInfoArchiveRepository.save(paymentInfoArchives);
            log.info("已归档的支付记录数：" + paymentInfoArchives.size());
            paymentInfoRepository.deleteByUpdateTimeBeforeAndStatusBetween(updateTime, statusStart, statusEnd);
        }
    }

    public PaymentInfo selectUpdateRecords(String id)
    {
        // Returns the current payment record for the id, not its history rows.
        PaymentInfo paymentInfo = paymentInfoRepository.findOne(id);
        return paymentInfo;
    }

    public void recordException(List<PaymentNoticeMsg> paymentExceptions)
    {
        // An empty list is not written.
        if (paymentExceptions.size() > 0) {
            paymentExceptionRepository.save(paymentExceptions);
        }

    }

    /**
     * An empty list is skipped; isUpdate is passed to the repository unchanged.
     */
    public void saveSubmitBankRecord(List<PaymentInfoRecord> records, boolean isUpdate)
    {
        if (records.size() > 0) {
            paymentInfoRecordRepository.save(records, isUpdate);
        }
    }

    public PaymentInfoRecord findById(String id)
    {
        return paymentInfoRecordRepository.findById(id);
    }

    /**
     * Collects the ids of the given payments and returns the stored submit records for them, in
     * the map the repository builds.
     */
    public Map<String, PaymentInfoRecord> getExistPaymentRecord(List<PaymentInfo> paymentInfos)
    {
        List<String> paymentIDList = new ArrayList<>(16);
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentIDList.add(paymentInfo.getId());
        }
        return paymentInfoRecordRepository.findByIds(paymentIDList);
    }

    /**
     * For each link record, walks the payments in order and skips any whose relative id already
     * has a stored payment. For the first payment not yet stored, it saves the link record with a
     * new update time and inserts that payment through save with insertAction true. A link record
     * whose payments are all stored is not saved. An empty payment list returns at once;
     * linkPaymentInfos is iterated without a null check.
     */
    public void insertPaymentAndUpdateLinkPaymentInfos(List<PaymentInfo> paymentInfos,
                                                       List<LinkPaymentInfo> linkPaymentInfos)
    {
        if (CollectionUtils.isEmpty(paymentInfos)) {
            log.info("付款记录数为0");
            return;
        }

        // The context is fetched once, before the loops, and supplies the request sequence for
        // each inserted payment.
        EBContext context = EBContext.getContext();
        for (LinkPaymentInfo linkPaymentInfo : linkPaymentInfos) {
            for (int i = 0; i < paymentInfos.size(); i++) {
                PaymentInfo payInfo = paymentInfos.get(i);
                PaymentInfo paymentInfo = paymentInfoRepository.findByRelativeId(payInfo.getRelativeId());
                if (paymentInfo != null) {
                    log.info("在付款表中根据关联主键查询到了付款数据，关联主键id为：" + payInfo.getRelativeId());
                    continue;
                }
                // 更新内容
                linkPaymentInfo.setUpdateTime(LocalDateTime.now());
                linkPaymentInfoRepository.save(linkPaymentInfo);
                // 付款表
                payInfo.setUpdateTime(LocalDateTime.now());
                payInfo.setRequestSeq(context.getRequestSeqID());
                payInfo.setUpdateOperation(ResManager.loadKDString("新增付款单", "PaymentInfoService_1", "ebg-aqap-common"));
                payInfo.setInsertTime(LocalDateTime.now());
                payInfo.setSyncCount(0);
                payInfo.setVersion(1);
                // The owner is read from the node-id bean at insert time.
                payInfo.setEbgID(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID());
                payInfo.setRequestTime(LocalDateTime.now());
                // 入库
                this.save(
                        CollectionUtil.newArrayList(payInfo),
                        true
                );
                // The break ends the payment scan, so each link record leads to at most one
                // insert.
                break;
            }
        }
    }

    public List<PaymentInfo> updateWithVersion(List<PaymentInfo> paymentInfos)
    {
        // Delegates to PaymentTransFormer; no transaction or timestamps are added here.
        return PaymentTransFormer.getInstance().updateWithVersion(paymentInfos);
    }
}
