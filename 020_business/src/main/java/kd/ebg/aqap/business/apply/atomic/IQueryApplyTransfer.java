package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;

/**
 * Message conversion of the apply result query; parse also gets an empty reply when receiving
 * failed.
 */
public interface IQueryApplyTransfer {

    String pack(BankQueryApplyRequest request);

    /**
     * Must cope with an empty responseStr, which arrives when receiving failed.
     */
    EBBankQueryApplyResponse parse(BankQueryApplyRequest request, String responseStr);
}
