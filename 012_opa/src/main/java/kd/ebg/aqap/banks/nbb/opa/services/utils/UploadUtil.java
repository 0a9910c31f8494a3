/*
 * Uploads the attachments stored for a payment and reports whether each one succeeded.
 * uploadAttachment loads attachments by the payment's bank batch sequence ID and builds a fresh
 * EBContext from the first attachment's customer, bank version and login IDs. It installs that
 * context as the current one and passes all attachments to AttachmentUploadImpl. getInstance
 * returns a new object each call, and each object fetches PayAttachmentService from Spring on
 * creation.
 */
package kd.ebg.aqap.banks.nbb.opa.services.utils;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.nbb.opa.services.payment.oversea.AttachmentUploadImpl;
import kd.ebg.aqap.business.payment.bank.BankAttachmentRequest;
import kd.ebg.aqap.business.payment.bank.BankAttachmentResponse;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.aqap.common.framework.services.PayAttachmentService;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class UploadUtil {
    private PayAttachmentService payAttachmentService = SpringContextUtil.getBean(PayAttachmentService.class);

    public static UploadUtil getInstance() {
        return new UploadUtil();
    }

    public UploadResponse uploadAttachment(PaymentInfo paymentInfo) {
        List<PayAttachment> payAttachments = payAttachmentService.findByBankBatchSeqId(paymentInfo.getBankBatchSeqID());
        // With no stored attachments the result is NOT_EXIST and no bank call is made.
        if (payAttachments.isEmpty()) {
            return UploadResponse.notExist();
        }
        // The context is built from the first attachment only, yet every attachment in the list is
        // uploaded under it.
        PayAttachment payAttachment = payAttachments.get(0);
        // 第三方接口所需的request等参数从附件的信息取
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(payAttachment.getCustomID())
                .logRequestSeqID(paymentInfo.getBankBatchSeqID())
                .bizName("attachmentUpload")
                .subBizName("attachmentUpload")
                .bankVersionID(payAttachment.getBankVersionID())
                .bankLoginID(payAttachment.getBankLoginID())
                .logBizSeqID(paymentInfo.getBankBatchSeqID())
                .bizSeqID(Sequence.genSequence())
                .requestSeqID(Sequence.genSequence())
                .loggerBatchNo(paymentInfo.getBankBatchSeqID())
                .loggerDetailNo(Sequence.genSequence())
                .loggerBankNo(Sequence.genSequence())
                .build();
        // An empty BankAcnt is attached, so the context has an account object without account
        // data.
        BankAcnt bankAcnt = new BankAcnt();
        context.setBankAcnt(bankAcnt);
        // This replaces the current context, and the method does not restore the previous one
        // afterwards.
        EBContext.setContext(context);
        BankAttachmentRequest bankAttachmentRequest = new BankAttachmentRequest();
        bankAttachmentRequest.setPayAttachments(payAttachments);
        BankAttachmentResponse bankAttachmentResponse = new AttachmentUploadImpl().doBiz(bankAttachmentRequest);

        List<String> fileUploadCodes = new ArrayList<>(2);
        List<PayAttachment> attachments = bankAttachmentResponse.getPayAttachments();
        for (PayAttachment attachment : attachments) {
            // Only attachments whose status id equals AttachmentState.SUCCESS contribute their
            // bank reference ID.
            if (attachment.getStatus().intValue() == AttachmentState.SUCCESS.getId()) {
                fileUploadCodes.add(attachment.getBankRefID());
            }
        }
        // Success needs every returned attachment to succeed. For example, 3 returned with 2
        // successes gives FAIL and the 2 codes are dropped. 0 returned gives success with an empty
        // list.
        return fileUploadCodes.size() != attachments.size() ? UploadResponse.fail() : UploadResponse.success(fileUploadCodes);
    }

}
