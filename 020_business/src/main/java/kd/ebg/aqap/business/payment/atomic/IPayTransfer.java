package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

/**
 * Pack and parse halves of a payment: the bank message built from the payments, and their
 * states read from the bank's answer.
 */
public interface IPayTransfer {

    String pack(BankPayRequest request);

    EBBankPayResponse parse(BankPayRequest request, String response);
}
