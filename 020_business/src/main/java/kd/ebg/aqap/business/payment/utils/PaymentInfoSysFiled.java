package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Reads and writes the system values a bank plug-in keeps on a payment beside its fields.
 */
public class PaymentInfoSysFiled {

    public static void set(PaymentInfo info, String key, String value) {
        info.setSys(key, value);
    }

    /**
     * Sets the same key and value on every payment, e.g. one bank batch number for a whole
     * package. An empty list changes nothing.
     */
    public static void set(List<PaymentInfo> infos, String key, String value) {
        for (PaymentInfo info : infos) {
            info.setSys(key, value);
        }
    }

    public static String get(PaymentInfo info, String key) {
        return info.getSys(key);
    }
}
