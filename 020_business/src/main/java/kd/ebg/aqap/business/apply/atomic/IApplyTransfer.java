package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;

/**
 * Message conversion of an apply: the bank message out and the bank's answer back.
 */
public interface IApplyTransfer {

    /**
     * Builds the bank message for one apply request.
     */
    String pack(BankApplyRequest request);

    /**
     * Receives the bank's raw answer together with the request it answers.
     */
    EBBankApplyResponse parse(BankApplyRequest request, String responseStr);
}
