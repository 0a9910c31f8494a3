/*
 * Fixes the method to ACH, used for matching, the local instrument and the file name.
 */
package kd.ebg.aqap.banks.scbsg.h2h.services.payment.ach;

import kd.ebg.aqap.banks.scbsg.h2h.services.payment.Pain001PayImpl;

/**
 * ACH payments in pain.001 files.
 */
public class PayImpl extends Pain001PayImpl {

    @Override
    protected String getPaymentMethod() {
        return "ACH";
    }
}
