/*
 * Bank request that carries a list of payment attachments beside the inherited request fields; the
 * list stays null until setPayAttachments is called.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankAttachmentRequest extends BankRequest {
    private List<PayAttachment> payAttachments;

    public List<PayAttachment> getPayAttachments() {
        return payAttachments;
    }

    public void setPayAttachments(List<PayAttachment> payAttachments) {
        this.payAttachments = payAttachments;
    }
}
