/*
 * Declares the attachment-upload bank service: upload hands the request to doBiz, and an
 * implementation is chosen for a PayAttachment by its class name.
 */
package kd.ebg.aqap.business.file.atomic;

import kd.ebg.aqap.business.payment.bank.BankAttachmentRequest;
import kd.ebg.aqap.business.payment.bank.BankAttachmentResponse;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IUpload extends IBankService<BankAttachmentRequest, BankAttachmentResponse, PayAttachment> {
    /**
     * 附件上传
     */
    default BankAttachmentResponse upload(BankAttachmentRequest bankAttachmentRequest){
        return doBiz(bankAttachmentRequest);
    }

    @Override
    default boolean match(PayAttachment info) {
        // The runtime class name is compared to the attachment's implementation class name
        // ignoring case, so a subclass matches only under its own name.
        return this.getClass().getName().equalsIgnoreCase(info.getImplClassName());
    }
}
