package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;

/**
 * Pack and parse halves of a transaction-detail query.
 */
public interface IDetailTransfer {

    String pack(BankDetailRequest request);

    /**
     * The request is passed beside the raw answer so parsing can see what was asked.
     */
    EBBankDetailResponse parse(BankDetailRequest request, String response);
}
