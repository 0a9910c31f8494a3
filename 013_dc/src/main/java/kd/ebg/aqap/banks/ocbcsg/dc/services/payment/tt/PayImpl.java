/*
 * Fills the two PayFileImpl hooks with fixed values: payment method TT and file type ALLSWIFT,
 * shared with MEPS.
 */
package kd.ebg.aqap.banks.ocbcsg.dc.services.payment.tt;

import kd.ebg.aqap.banks.ocbcsg.dc.services.payment.PayFileImpl;

/**
 * TT payments, sent in ALLSWIFT files.
 */
public class PayImpl extends PayFileImpl {

    @Override
    protected String getPaymentMethod() {
        return "TT";
    }

    @Override
    protected String getFileType() {
        return "ALLSWIFT";
    }
}
