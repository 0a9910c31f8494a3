/*
 * Bank response that carries a list of payment attachments, set either through the one-argument
 * constructor or the setter; the list is stored exactly as passed.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class BankAttachmentResponse extends EBBankResponse {
    private List<PayAttachment> payAttachments;

    public BankAttachmentResponse(List<PayAttachment> payAttachments) {
        this.payAttachments = payAttachments;
    }

    /**
     * With this constructor the attachment list starts as null until the setter is called.
     */
    public BankAttachmentResponse() {
    }

    public List<PayAttachment> getPayAttachments() {
        return payAttachments;
    }

    public void setPayAttachments(List<PayAttachment> payAttachments) {
        this.payAttachments = payAttachments;
    }
}
