package kd.ebg.aqap.proxy.swift.utils;

import java.util.List;
import java.util.stream.IntStream;

import kd.ebg.aqap.proxy.swift.model.Tag;

/**
 * Lookups of fields in a text block's field list.
 */
public class SwiftTagsUtils {

    /**
     * Positions of all fields of that name, in order.
     */
    public static int[] getTagsIndex(List<Tag> tags, String tagName) {
        // An empty array when no field has that name.
        return IntStream.range(0, tags.size())
                .filter(i -> tags.get(i).getTagName().equals(tagName)).toArray();
    }

    /**
     * First field of that name at a position from start to end (both included), or null.
     */
    public static Tag getTagBetween(List<Tag> tags, String tagName, int start, int end) {
        // A negative start is read as 0 and an end past the list stops at its last field, so an
        // out-of-range window gives null instead of throwing.
        for (int i = Math.max(start, 0); i <= end && i < tags.size(); i++) {
            if (tags.get(i).getTagName().equals(tagName)) {
                return tags.get(i);
            }
        }
        return null;
    }
}
