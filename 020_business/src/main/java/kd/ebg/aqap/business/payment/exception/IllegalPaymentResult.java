package kd.ebg.aqap.business.payment.exception;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The payments one check step rejected, by detail number, with the reason of each.
 */
public class IllegalPaymentResult {

    /**
     * Kept in insertion order. A second message for the same detail number replaces the first
     * instead of being joined to it.
     */
    private final Map<String, String> illegalPayments = new LinkedHashMap<>(16);

    public void addIllegalPayment(String detailSeqID, String msg) {
        illegalPayments.put(detailSeqID, msg);
    }

    public boolean isHasIllegal() {
        return !illegalPayments.isEmpty();
    }

    public Map<String, String> getIllegalPayments() {
        return illegalPayments;
    }

    @Override
    public String toString() {
        return isHasIllegal() ? JSON.toJSONString(illegalPayments) : "";
    }
}
