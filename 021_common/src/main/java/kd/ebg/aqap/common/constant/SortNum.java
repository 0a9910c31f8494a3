package kd.ebg.aqap.common.constant;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

/**
 * Display order of the banks, by bank short name. A bank not listed here sorts after all listed
 * ones.
 */
public class SortNum {

    /**
     * Lower numbers sort first; the builder throws on a repeated key, so each short name may
     * appear once.
     */
    public static final Map<String, Integer> sortNumMap = ImmutableMap.<String, Integer>builder()
            .put("ABC", 1)
            .put("BJRCB", 2)
            .put("GZCB", 3)
            .put("NBB", 4)
            .put("JJCCB", 5)
            .put("JLB", 6)
            .put("SJB", 7)
            .put("GXNX", 8)
            .put("OCBCSG", 9)
            .put("SCBSG", 10)
            .put("UOBCN", 11)
            .build();

    private SortNum() {
    }
}
