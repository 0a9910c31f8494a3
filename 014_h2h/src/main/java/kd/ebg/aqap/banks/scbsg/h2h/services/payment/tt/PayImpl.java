/*
 * Fixes the method to TT, used for matching, the local instrument and the file name.
 */
package kd.ebg.aqap.banks.scbsg.h2h.services.payment.tt;

import kd.ebg.aqap.banks.scbsg.h2h.services.payment.Pain001PayImpl;

/**
 * TT payments in pain.001 files.
 */
public class PayImpl extends Pain001PayImpl {

    @Override
    protected String getPaymentMethod() {
        return "TT";
    }
}
