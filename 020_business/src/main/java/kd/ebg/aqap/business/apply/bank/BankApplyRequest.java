package kd.ebg.aqap.business.apply.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * Bank-side apply request: the account (in the header) and the apply type ("D" cancels).
 */
public class BankApplyRequest extends BankRequest {
    /**
     * Plain account number. The header also carries the account entity that ApplyConvert looks up
     * from it.
     */
    private String accNo;
    private String applyType;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }
}
