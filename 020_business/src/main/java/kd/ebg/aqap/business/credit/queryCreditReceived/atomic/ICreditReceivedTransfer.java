/*
 * Hand-written packing and parsing that AbstractCreditReceivedImpl falls back on when its
 * automatic packer or parser is switched off.
 */
package kd.ebg.aqap.business.credit.queryCreditReceived.atomic;

import java.util.List;

import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailRequest;
import kd.ebg.aqap.common.entity.biz.credit.CreditReceived;

public interface ICreditReceivedTransfer {
    String pack(BankQueryCreditReceivedDetailRequest request, Object pageTag);

    List<CreditReceived> parse(BankQueryCreditReceivedDetailRequest request, String responseStr);
}
