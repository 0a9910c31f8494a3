package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Bank interface of the current/fixed status query; it updates the state of the request rows.
 */
public interface IQueryCurAndFixed extends IBankService<BankCurAndFixedRequest, EBBankCurAndFixedResponse, CurAndFixedInfo>, IBankServiceDesc {

    /**
     * A null response, or one without details, makes CAFUtil.query store the request rows as they
     * are.
     */
    default EBBankCurAndFixedResponse queryCurrentAndFixed(BankCurAndFixedRequest request) {
        return doBiz(request);
    }
}
