/*
 * Fills the two PayFileImpl hooks with fixed values: payment method GIRO and file type GIROFAST,
 * the same file type IFT uses.
 */
package kd.ebg.aqap.banks.ocbcsg.dc.services.payment.giro;

import kd.ebg.aqap.banks.ocbcsg.dc.services.payment.PayFileImpl;

/**
 * GIRO payments, sent in GIROFAST files.
 */
public class PayImpl extends PayFileImpl {

    @Override
    protected String getPaymentMethod() {
        return "GIRO";
    }

    @Override
    protected String getFileType() {
        return "GIROFAST";
    }
}
