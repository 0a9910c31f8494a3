/*
 * Fills the two PayFileImpl hooks with fixed values: payment method MEPS and file type ALLSWIFT,
 * shared with TT payments.
 */
package kd.ebg.aqap.banks.ocbcsg.dc.services.payment.meps;

import kd.ebg.aqap.banks.ocbcsg.dc.services.payment.PayFileImpl;

/**
 * MEPS payments, sent in ALLSWIFT files.
 */
public class PayImpl extends PayFileImpl {

    @Override
    protected String getPaymentMethod() {
        return "MEPS";
    }

    @Override
    protected String getFileType() {
        return "ALLSWIFT";
    }
}
