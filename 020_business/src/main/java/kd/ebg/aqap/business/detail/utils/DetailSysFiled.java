package kd.ebg.aqap.business.detail.utils;

import kd.ebg.aqap.common.model.DetailInfo;

/**
 * Reads and writes the system values a bank plug-in keeps on a detail beside its fields.
 */
public class DetailSysFiled {

    public static void set(DetailInfo detail, String key, String value) {
        // This only passes through to DetailInfo's system values, and the keys are the plug-in's
        // own.
        detail.setSys(key, value);
    }

    public static String get(DetailInfo detail, String key) {
        return detail.getSys(key);
    }
}
