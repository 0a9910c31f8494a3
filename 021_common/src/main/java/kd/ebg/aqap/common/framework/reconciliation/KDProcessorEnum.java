package kd.ebg.aqap.common.framework.reconciliation;

/**
 * The kinds of bank message a reconciliation code rule works on; the name is the rule's content
 * type.
 */
public enum KDProcessorEnum {
    /**
     * The name must equal a rule's content type, for example "xml".
     */
    XML_KD_PROCESSOR("xml"),
    JSON_KD_PROCESSOR("json"),
    FILE_KD_PROCESSOR("file");

    private final String name;

    KDProcessorEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
