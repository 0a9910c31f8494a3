/*
 * Sends a batch of payment attachments to a bank plugin and records the outcome. The task installs
 * the supplied context and fills the logging MDC from it, then picks the IUpload implementation
 * named by the first attachment. It acquires an FEPAccess for the bank login, calls upload, and
 * persists either the plugin's returned attachments or, on any Throwable, the request's
 * attachments marked FAIL. The access is released in finally on both paths, and the response
 * handed back always wraps the request's own attachment list.
 */
package kd.ebg.aqap.business.payment.task;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.file.atomic.IUpload;
import kd.ebg.aqap.business.payment.bank.BankAttachmentRequest;
import kd.ebg.aqap.business.payment.bank.BankAttachmentResponse;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.PayAttachmentService;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class AttachmentUploadTask extends AbstractTask {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(AttachmentUploadTask.class);


    /**
     * Request whose attachment list is both the upload input and the payload of the returned
     * response.
     */
    private BankAttachmentRequest bankAttachmentRequest;

    /**
     * Context installed as the current EBContext and used for the MDC keys and the FEPAccess
     * lookup.
     */
    private EBContext context;

    /**
     * MDC keys under which the context's identifiers are published, so log lines written during
     * this run carry them.
     */
    private final static String REQUEST_SEQ_ID_KEY = "requestSeqID";
    private final static String BIZ_NAME_KEY = "bizName";
    private final static String BIZ_SEQ_KEY = "bizSeqID";
    private final static String CUSTOMER_ID = "customerID";
    private final static String BANK_VERSION_ID = "bankVersionID";

    public AttachmentUploadTask(BankAttachmentRequest bankAttachmentRequest, EBContext context) {
        this.bankAttachmentRequest = bankAttachmentRequest;
        this.context = context;
    }

    /**
     * Entry point of the task; all work is delegated to submitUpload and its response is returned
     * as an Object.
     */
    @Override
    public Object doBiz() {
        BankAttachmentResponse bankAttachmentResponse = submitUpload(bankAttachmentRequest, context);
        return bankAttachmentResponse;
    }

    private BankAttachmentResponse submitUpload(BankAttachmentRequest bankAttachmentRequest, EBContext context) {
        List<PayAttachment> payAttachments = bankAttachmentRequest.getPayAttachments();
        // Bank version and plugin class are read from the first attachment only, and the whole
        // batch goes to that one implementation.
        PayAttachment attachment = payAttachments.get(0);
        // The context is installed before logging and the service lookup so that code reading
        // EBContext sees this request.
        EBContext.setContext(context);
        PayAttachmentService payAttachmentService = SpringContextUtil.getBean(PayAttachmentService.class);
        // Bank-level MDC entries left by earlier work on this thread are cleared before being
        // refilled from this context.
        MDCUtil.clearBankMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type","bussiness_process");
        MDC.put(REQUEST_SEQ_ID_KEY, context.getRequestSeqID());
        MDC.put(BIZ_SEQ_KEY, context.getBizSeqID());
        MDC.put(CUSTOMER_ID, context.getCustomID());
        MDC.put(BIZ_NAME_KEY, context.getBizName());
        MDC.put(BANK_VERSION_ID, context.getBankVersionID());
        logger.infoIndex(String.format(ResManager.loadKDString("开始进行附件上传业务处理,%s","AttachmentUploadTask_0","ebg-aqap-business",new Object[0]), context.getLogger_batch_no()));
        IUpload upload = BankBundleManager.getInstance().getImplByClassName(attachment.getBankVersionID(), IUpload.class,
                attachment.getImplClassName());
        logger.info("银行插件的实现类为：{}", attachment.getImplClassName());
        FEPAccess access = null;
        try {
            // Parameter setup and access acquisition sit inside the try, so their failures also
            // mark every attachment FAIL.
            EBContext.initParameter();
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            BankAttachmentResponse bankAttachmentResponse = upload.upload(bankAttachmentRequest);
            // On success, only a non-null response with a non-empty attachment list is persisted;
            // otherwise nothing is written.
            if (bankAttachmentResponse != null && CollectionUtil.isNotEmpty(bankAttachmentResponse.getPayAttachments())) {
                payAttachmentService.updateAll(bankAttachmentResponse.getPayAttachments());
            }

        } catch (Throwable e) {
            // Catching Throwable means errors as well as exceptions mark each requested attachment
            // FAIL, and all of them are saved in one updateAll call.
            if (CollectionUtil.isNotEmpty(payAttachments)) {
                for (PayAttachment payAttachment : payAttachments) {
                    payAttachment.setStatus(AttachmentState.FAIL.getId());
                    payAttachment.setStatusName(AttachmentState.FAIL.getEnName());
                    payAttachment.setStatusMsg(AttachmentState.FAIL.getCnName());
                    String error = e.getMessage();
                    // The bank message is capped at 255 characters: a 300-character message keeps
                    // characters 0 to 254, while a null or empty message is stored unchanged.
                    if (StringUtils.isNotEmpty(error) && error.length() > 255) {
                        error = error.substring(0, 255);
                    }
                    payAttachment.setBankMsg(error);
                }
                payAttachmentService.updateAll(payAttachments);
            }
        } finally {
            // Release runs even when access was never obtained, in which case access is still
            // null.
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type","bussiness_process");
        }
        // The request's attachment list is returned, not the plugin's list; after a failure these
        // objects carry the FAIL status set above.
        BankAttachmentResponse bankAttachmentResponse = new BankAttachmentResponse();
        bankAttachmentResponse.setPayAttachments(payAttachments);
        return bankAttachmentResponse;
    }
}
