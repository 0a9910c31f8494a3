/*
 * Schedules the upload of all attachments that share one bank batch sequence id. It takes a cache
 * lock for the batch, loads the attachments, builds a fresh EBContext from the first one and
 * submits an AttachmentUploadTask to a thread pool chosen by customer and bank login. The upload
 * itself runs later in that task, not in run. The lock is released as soon as submission finishes,
 * so it only stops two runs from scheduling the same batch at the same moment.
 */
package kd.ebg.aqap.business.file;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.payment.bank.BankAttachmentRequest;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.AttachmentUploadTask;
import kd.ebg.aqap.common.framework.services.PayAttachmentService;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class AttachmentUploadRunnable implements Runnable {

    /**
     * Batch key used both to name the lock and to look up the attachments.
     */
    private String bankBatchSeqId;

    /**
     * Log batch number, copied into several log id fields of the built context.
     */
    private String loggerBatchNo;

    public AttachmentUploadRunnable(String bankBatchSeqId, String loggerBatchNo) {
        this.bankBatchSeqId = bankBatchSeqId;
        this.loggerBatchNo = loggerBatchNo;
    }

    private EBGLogger logger = EBGLogger.getInstance().getLogger(AttachmentUploadRunnable.class);

    private PayAttachmentService payAttachmentService = (PayAttachmentService) SpringContextUtil.getBean(PayAttachmentService.class);

    @Override
    public void run() {
        List<PayAttachment> payAttachment = null;
        // For example, bankBatchSeqId B001 gives the lock key eb_attatch_upload_B001.
        String key = "eb_attatch_upload_" + this.bankBatchSeqId;
        // If the batch lock is already held, this run returns at once and leaves the lock to the
        // run that holds it.
        if (CachePayStorage.checkSubmitLock(key)) {
            logger.monitorInfo(String.format(ResManager.loadKDString("附件上传正在处理中，批次号为%s，任务不再处理。", "AttachmentUploadRunnable_0", "ebg-aqap-business", new Object[0]), this.bankBatchSeqId));
            // This return comes before the try, so the lock held by the other run is not released
            // here.
            return;
        }
        try {
            QFilter qFilter = QFilter.of("bank_batch_seq_id = ?", this.bankBatchSeqId);
            // The existence check lets an empty batch log and return; that return still passes
            // through the finally block and releases the lock.
            boolean exists = QueryServiceHelper.exists("aqap_pay_attachment", qFilter.toArray());
            if (!exists) {
                logger.monitorInfo(String.format(ResManager.loadKDString("当前任务不存在附件需要上传,bankBatchSeqId=%s", "AttachmentUploadRunnable_1", "ebg-aqap-business", new Object[0]), this.bankBatchSeqId));
                return;
            }
            payAttachment = payAttachmentService.findByBankBatchSeqId(this.bankBatchSeqId);
            // Only the first attachment supplies the customer id, bank version id and bank login
            // id for the context and the pool choice, so the whole batch is handled as one
            // customer and one login.
            PayAttachment attachment = payAttachment.get(0);
            EBContext ebContext = EBContext.builder()
                    .createTime(System.currentTimeMillis())
                    .customID(attachment.getCustomID())
                    .logRequestSeqID(loggerBatchNo).bizName("attachmentUpload").subBizName("attachmentUpload")
                    .bankVersionID(attachment.getBankVersionID()).bankLoginID(attachment.getBankLoginID())
                    .logBizSeqID(loggerBatchNo).bizSeqID(Sequence.genSequence()).requestSeqID(Sequence.genSequence())
                    .loggerBatchNo(loggerBatchNo).loggerDetailNo(Sequence.genSequence()).loggerBankNo(Sequence.genSequence())
                    .build();
            BankAcnt bankAcnt = new BankAcnt();
            ebContext.setBankAcnt(bankAcnt);
            // Makes this context current for the calling thread; the same context object is also
            // handed to the task.
            EBContext.setContext(ebContext);
            BankAttachmentRequest bankAttachmentRequest = new BankAttachmentRequest();
            bankAttachmentRequest.setPayAttachments(payAttachment);
            String taskID = "";
            try {
                // If createBizTask fails, the failure is logged and the task is still submitted
                // with an empty task id.
                taskID = EBThreadPools.createBizTask(ebContext);
            } catch (Throwable e) {
                logger.monitorInfo("createBizTask fail :" + e.getMessage());
            }
            AttachmentUploadTask attachmentUploadTask = new AttachmentUploadTask(bankAttachmentRequest, ebContext);
            attachmentUploadTask.setTaskId(taskID);
            // The pool is picked by the customer id and bank login id taken from the first
            // attachment.
            EBThreadPools.getAttachmentUploadThreadPool(ebContext.getCustomID(),ebContext.getBankLoginID()).submit(attachmentUploadTask);
        } finally {
            // Runs as soon as submit returns, before the task has run.
            CachePayStorage.release(key);
        }


    }
}
