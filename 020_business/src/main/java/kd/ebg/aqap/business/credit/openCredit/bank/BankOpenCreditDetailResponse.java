/*
 * Returns the details that a bank call produced, optionally with a header of its own.
 */
package kd.ebg.aqap.business.credit.openCredit.bank;

import java.util.List;

import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Bank-side result of letter-of-credit applications or their status query.
 */
public class BankOpenCreditDetailResponse extends EBBankResponse {
    private BankHeader header;
    private List<OpenCreditDetail> details;

    /**
     * Leaves both the header and the details null.
     */
    public BankOpenCreditDetailResponse() {
    }

    /**
     * The list is held as given, not copied, so later changes to it show here.
     */
    public BankOpenCreditDetailResponse(List<OpenCreditDetail> details) {
        this.details = details;
    }

    public BankHeader getHeader() {
        return header;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }

    public List<OpenCreditDetail> getDetails() {
        return details;
    }

    public void setDetails(List<OpenCreditDetail> details) {
        this.details = details;
    }
}
