package kd.ebg.aqap.business.credit.openCredit.atomic;

import java.util.List;

import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailRequest;
import kd.ebg.aqap.common.model.OpenCreditDetail;

/**
 * Hand-written message conversion for letter-of-credit adapters that do not pack or parse
 * automatically.
 */
public interface IOpenCreditTransfer {

    String pack(BankOpenCreditDetailRequest request, String pageTag);

    /**
     * Returns the details to update, read from the bank's raw reply to this request.
     */
    List<OpenCreditDetail> parse(BankOpenCreditDetailRequest request, String responseStr);
}
