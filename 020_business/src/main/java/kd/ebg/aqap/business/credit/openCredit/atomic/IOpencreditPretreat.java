package kd.ebg.aqap.business.credit.openCredit.atomic;

import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailRequest;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailResponse;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Preprocessing of a letter-of-credit application: fills in the implementation class (and package
 * key) before the detail is packed.
 */
public interface IOpencreditPretreat extends IBankService<BankOpenCreditDetailRequest, BankOpenCreditDetailResponse, OpenCreditDetail>, IBankServiceDesc {

    void completeBusiImplInfo(OpenCreditDetail detail);

    /**
     * Only delegates, so an implementation fills in its class and package key in
     * completeBusiImplInfo alone.
     */
    default void appendData(OpenCreditDetail detail) {
        completeBusiImplInfo(detail);
    }
}
