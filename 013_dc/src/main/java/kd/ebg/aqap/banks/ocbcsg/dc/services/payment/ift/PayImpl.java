/*
 * Fills the two PayFileImpl hooks with fixed values: payment method IFT and file type GIROFAST,
 * shared with GIRO payments.
 */
package kd.ebg.aqap.banks.ocbcsg.dc.services.payment.ift;

import kd.ebg.aqap.banks.ocbcsg.dc.services.payment.PayFileImpl;

/**
 * IFT payments, sent in GIROFAST files.
 */
public class PayImpl extends PayFileImpl {

    @Override
    protected String getPaymentMethod() {
        return "IFT";
    }

    @Override
    protected String getFileType() {
        return "GIROFAST";
    }
}
