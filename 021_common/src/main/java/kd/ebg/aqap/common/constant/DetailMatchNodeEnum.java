package kd.ebg.aqap.common.constant;

/**
 * The step at which a detail from the bank was matched against the stored details; the id is what
 * the detail record stores as its match node.
 */
public enum DetailMatchNodeEnum {
    NOT_MATCH(0),
    FULL_MATCH(1),
    DEEP_MATCH(2),
    KEY_MATCH(3),
    KEY_NOT_MATCH(4);

    /**
     * The id is stored in detail records; changing one changes what stored records mean.
     */
    private Integer id;

    DetailMatchNodeEnum(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
