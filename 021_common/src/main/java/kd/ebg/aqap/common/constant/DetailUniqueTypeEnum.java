package kd.ebg.aqap.common.constant;

/**
 * Value type of a field in a bank's detail uniqueness rule (field name -> type).
 */
public enum DetailUniqueTypeEnum {
    STRING("string");

    private String type;

    DetailUniqueTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
