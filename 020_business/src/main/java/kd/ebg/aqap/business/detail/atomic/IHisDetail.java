package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Transaction details of the request's account between its start and end date.
 */
public interface IHisDetail extends IBankServiceDesc, IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {

    /**
     * This makes the same doBiz call as IDetail.detail. The separate interface lets a plug-in
     * offer the history query on its own.
     */
    default EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return doBiz(request);
    }
}
