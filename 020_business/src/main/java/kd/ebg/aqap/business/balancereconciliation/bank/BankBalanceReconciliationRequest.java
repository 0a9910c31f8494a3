package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * Bank-side balance reconciliation feedback of one account and month (the stored record).
 */
public class BankBalanceReconciliationRequest extends BankRequest {
    /**
     * The stored record to feed back. Plug-ins build the bank message from its fields.
     */
    private BalanceReconciliationDetail detail;

    public BalanceReconciliationDetail getDetail() {
        return detail;
    }

    public void setDetail(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }
}
