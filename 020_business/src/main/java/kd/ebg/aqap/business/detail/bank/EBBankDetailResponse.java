/*
 * Holds the list of details that a bank plug-in parsed from the bank's answer.
 */
package kd.ebg.aqap.business.detail.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Transaction details a bank plug-in read from the bank's answer.
 */
public class EBBankDetailResponse extends EBBankResponse {
    private List<DetailInfo> details;

    public EBBankDetailResponse() {
        // Starts with an empty list, so callers can add details without a null check. The other
        // constructor keeps whatever list it is given, including null.
        this.details = new ArrayList<>(16);
    }

    public EBBankDetailResponse(List<DetailInfo> details) {
        this.details = details;
    }

    public List<DetailInfo> getDetails() {
        return details;
    }

    public void setDetails(List<DetailInfo> details) {
        this.details = details;
    }
}
