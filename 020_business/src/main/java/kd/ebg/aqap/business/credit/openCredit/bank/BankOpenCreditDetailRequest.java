/*
 * Carries one package of letter-of-credit details to the bank, together with its count, amount and
 * the bank's batch number, on top of the header inherited from BankRequest. getAcnt reads the
 * account from that header.
 */
package kd.ebg.aqap.business.credit.openCredit.bank;

import java.util.List;

import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Bank-side request of one package of letter-of-credit applications or their status query.
 */
public class BankOpenCreditDetailRequest extends BankRequest {
    private List<OpenCreditDetail> details;
    /**
     * totalCount and totalAmount are set by the caller and not derived from details, so they have
     * to be kept in step with the list.
     */
    private int totalCount;
    private String totalAmount;
    private String bankBatchSeqID;
    /**
     * forceQuery is kept as the text it was set to.
     */
    private String forceQuery;

    public List<OpenCreditDetail> getDetails() {
        return details;
    }

    public void setDetails(List<OpenCreditDetail> details) {
        this.details = details;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public String getForceQuery() {
        return forceQuery;
    }

    public void setForceQuery(String forceQuery) {
        this.forceQuery = forceQuery;
    }

    /**
     * The account the header carries.
     */
    public BankAcnt getAcnt() {
        // A request without a header gives a null account rather than throwing
        // NullPointerException.
        return getHeader() == null ? null : getHeader().getAcnt();
    }
}
