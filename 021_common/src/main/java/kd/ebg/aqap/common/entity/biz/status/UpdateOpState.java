package kd.ebg.aqap.common.entity.biz.status;

/**
 * Who last changed a payment's state: the gateway itself, a failed send to the bank, or a user by
 * hand. The id is what the payment record stores as its update operation.
 */
public enum UpdateOpState {
    SYSTEM("SYSTEM"),
    PAY_FAIL("PAY_FAIL"),
    MANUAL("MANUAL");

    /**
     * Each id equals its constant's name, so stored ids and constant names must change together.
     */
    private String id;

    UpdateOpState(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
