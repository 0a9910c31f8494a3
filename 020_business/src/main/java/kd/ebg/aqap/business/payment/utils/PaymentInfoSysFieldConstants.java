package kd.ebg.aqap.business.payment.utils;

/**
 * Names of the system values kept on a payment beside its fields.
 */
public class PaymentInfoSysFieldConstants {

    /**
     * The batch number the bank itself knows the payment under.
     */
    public static final String BANK_BATCH_SEQ_ID = "bank_batch_seq_id";

    /**
     * Holds constants only and is never instantiated.
     */
    private PaymentInfoSysFieldConstants() {
    }
}
