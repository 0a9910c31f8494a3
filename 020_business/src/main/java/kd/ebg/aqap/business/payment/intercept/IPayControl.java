package kd.ebg.aqap.business.payment.intercept;

import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * One payment control strategy: checks payments against the values the customer forbids and
 * tells which were stopped and why.
 */
public interface IPayControl {

    PayControlStrategyEnum getStrategy();

    /**
     * True when no payment breaks the strategy for the given base values.
     */
    boolean legalPay(List<PaymentInfo> payments, List<String> baseLines);

    /**
     * The message for the whole check, or null when nothing was broken.
     */
    String echos();

    List<PaymentInfo> getIntecepts();

    /**
     * The keys are the payment objects themselves, so lookups depend on PaymentInfo's equals and
     * hashCode.
     */
    Map<PaymentInfo, String> reasons();
}
