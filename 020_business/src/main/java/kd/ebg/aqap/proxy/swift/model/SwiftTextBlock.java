package kd.ebg.aqap.proxy.swift.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text block (block 4) of a SWIFT MT message: its fields in the order they appear.
 */
public class SwiftTextBlock {

    /**
     * A field name is two digits plus an optional capital letter. The line must begin with the
     * colon, with no leading spaces.
     */
    private static final Pattern TAG_START = Pattern.compile("^:([0-9]{2}[A-Z]?):(.*)$");

    private final String unParserText;
    private final List<Tag> tags = new ArrayList<>(16);

    /**
     * Reads the fields of a block text: a line ":NN[a]:value" starts a field, any other line
     * continues the current one; the closing "-" line ends the block.
     */
    public SwiftTextBlock(String text) {
        this.unParserText = text;
        String name = null;
        StringBuilder value = null;
        // Accepts CRLF, CR or LF line endings.
        for (String line : text.split("\r\n|\r|\n")) {
            // Lines after the closing "-" are ignored.
            if ("-".equals(line.trim())) {
                break;
            }
            Matcher m = TAG_START.matcher(line);
            if (m.matches()) {
                if (name != null) {
                    tags.add(new Tag(name, value.toString()));
                }
                name = m.group(1);
                value = new StringBuilder(m.group(2));
            } else if (name != null) {
                // Continuation lines are kept untrimmed and joined with "\n".
                value.append('\n').append(line);
            }
        }
        if (name != null) {
            tags.add(new Tag(name, value.toString()));
        }
    }

    /**
     * The text blocks of the messages in a file: each "{4:" ... "-}" part, or the whole content
     * when there is no block marker.
     */
    public static List<SwiftTextBlock> parseMessages(String content) {
        List<SwiftTextBlock> blocks = new ArrayList<>(1);
        int from = content.indexOf("{4:");
        if (from < 0) {
            if (!content.trim().isEmpty()) {
                blocks.add(new SwiftTextBlock(content.trim()));
            }
            return blocks;
        }
        // Each block runs from just after "{4:" up to "-}", or to the end when "-}" is missing.
        // The next search starts after that end.
        while (from >= 0) {
            int start = from + 3;
            int end = content.indexOf("-}", start);
            if (end < 0) {
                end = content.length();
            }
            blocks.add(new SwiftTextBlock(content.substring(start, end).trim()));
            from = content.indexOf("{4:", end);
        }
        return blocks;
    }

    public String getUnParserText() {
        return unParserText;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Value of the first field of that name, or null.
     */
    public String getTagValue(String tagName) {
        for (Tag tag : tags) {
            // Only the first of repeated fields is returned, such as several ":61:" lines. Use
            // getTags for all of them.
            if (tag.getTagName().equals(tagName)) {
                return tag.getTagValue();
            }
        }
        return null;
    }
}
