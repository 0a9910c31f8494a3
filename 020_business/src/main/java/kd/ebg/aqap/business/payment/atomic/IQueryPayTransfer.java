package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

/**
 * Pack and parse halves of a payment-state query.
 */
public interface IQueryPayTransfer {

    String pack(BankPayRequest request);

    EBBankPayResponse parse(BankPayRequest request, String response);
}
