/*
 * Sums payment amounts or actual amounts over a PaymentInfo list, returning 0.00 for a null list.
 */
package kd.ebg.aqap.business.payment.utils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentAmountUtils {


    /**
     * Starting from the scale-2 zero keeps at least two decimals in the sum, e.g. 1.5 then 2 gives
     * 3.50; a null amount on any info throws NullPointerException.
     */
    public static BigDecimal getTotalAmount(List<PaymentInfo> infos){
        BigDecimal bigDecimal = new BigDecimal("0.00");
        if(Objects.isNull(infos)){
            return bigDecimal;
        }
        for (PaymentInfo info : infos) {
            bigDecimal = bigDecimal.add(info.getAmount());
        }
        return bigDecimal;
    }

    /**
     * Same sum over actualAmount; any info without an actual amount throws NullPointerException.
     */
    public static BigDecimal getTotalActualAmount(List<PaymentInfo> infos){
        BigDecimal bigDecimal = new BigDecimal("0.00");
        if(Objects.isNull(infos)){
            return bigDecimal;
        }
        for (PaymentInfo info : infos) {
            bigDecimal = bigDecimal.add(info.getActualAmount());
        }
        return bigDecimal;
    }
}
