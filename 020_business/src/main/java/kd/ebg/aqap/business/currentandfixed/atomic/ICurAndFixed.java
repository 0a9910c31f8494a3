package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Bank interface of a current/fixed conversion (current to fixed, fixed to current, notice...).
 * Implementations are chosen per row (CurAndFixedInfo) and packed by getBatchSize.
 */
public interface ICurAndFixed extends IBankService<BankCurAndFixedRequest, EBBankCurAndFixedResponse, CurAndFixedInfo>, IBankServiceDesc {

    /**
     * Most rows one bank message may carry; 1 or less means one row per message.
     */
    int getBatchSize();

    /**
     * With AbstractCAFImpl, null means the send failed after the message may have left, not that
     * nothing was done.
     */
    default EBBankCurAndFixedResponse currentAndFixed(BankCurAndFixedRequest request) {
        return doBiz(request);
    }
}
