// Stand-in for the gateway framework's bank categories (the bank_type value of a bank).
package kd.ebg.egf.common.constant;

public enum BankTypeEnum {
    guoyou(1),
    quanguo(2);

    private final int value;

    BankTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
