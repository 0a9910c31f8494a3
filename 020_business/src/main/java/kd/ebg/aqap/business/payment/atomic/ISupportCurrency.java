package kd.ebg.aqap.business.payment.atomic;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;

/**
 * The ISO currencies a payment service accepts, and the check of a request's currency against
 * them.
 */
public interface ISupportCurrency {

    /**
     * An interface field is static, so this one set is shared by every implementation rather than
     * held per bank. It is backed by a ConcurrentHashMap, so it can be added to while it is being
     * read.
     */
    Set<String> SUPPORT_CURRENCY = ConcurrentHashMap.newKeySet();

    Set<String> getSupportCurrency();

    void preCheckInterface(BankPayRequest bankRequest);
}
