package kd.ebg.aqap.proxy.swift.model;

/**
 * One field of a SWIFT text block, e.g. name "61" and the value after ":61:" (continuation lines
 * joined with "\n").
 */
public class Tag {
    private String tagName;
    private String tagValue;

    public Tag(String tagName, String tagValue) {
        this.tagName = tagName;
        this.tagValue = tagValue;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagValue() {
        return tagValue;
    }

    @Override
    public String toString() {
        // Rebuilds the field text, e.g. ":25:12345"; continuation lines stay after "\n".
        return ":" + tagName + ":" + tagValue;
    }
}
