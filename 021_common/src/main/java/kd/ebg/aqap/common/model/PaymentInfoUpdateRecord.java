package kd.ebg.aqap.common.model;

/**
 * A copy of a payment as it was written, kept as its change history, with the operation that
 * wrote it.
 */
public class PaymentInfoUpdateRecord extends PaymentInfo {

    private static final long serialVersionUID = 1L;

    /**
     * The operation is a free string, null until set; nothing here limits its values.
     */
    private String operation;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
