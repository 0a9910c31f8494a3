/*
 * Pairs one PaymentInfo with a list of LinkPaymentInfo entries in a serializable holder; the
 * accessors store and return the given references unchanged, with no copying, checking or
 * defaulting.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * LinkPayStepInfo
 */
public class LinkPayStepInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private PaymentInfo stepOnePayment;
    /**
     * Null until set; the getter returns the caller's own list, so edits made through it are seen
     * by every holder of that reference.
     */
    private List<LinkPaymentInfo> linkPayDetails;

    public PaymentInfo getStepOnePayment() {
        return stepOnePayment;
    }

    public void setStepOnePayment(PaymentInfo stepOnePayment) {
        this.stepOnePayment = stepOnePayment;
    }

    public List<LinkPaymentInfo> getLinkPayDetails() {
        return linkPayDetails;
    }

    public void setLinkPayDetails(List<LinkPaymentInfo> linkPayDetails) {
        this.linkPayDetails = linkPayDetails;
    }
}
