/*
 * Holds one account's letter-of-credit query criteria and page number for a bank adapter. The page
 * arrives as text and is stored as an int, and the account is read from the header inherited from
 * BankRequest.
 */
package kd.ebg.aqap.business.credit.queryCredit.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Bank-side letter-of-credit query of one account: by credit number and/or date range, one page at a time.
 */
public class BankQueryCreditDetailRequest extends BankRequest {
    private String currency;
    private String creditNo;
    private String applicantCreditNum;
    private String batchSeqId;
    /**
     * startDate and endDate are not checked against each other.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * The page number stays 0 until setPageNum is called, the same as for an empty page text.
     */
    private int pageNum;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCreditNo() {
        return creditNo;
    }

    public void setCreditNo(String creditNo) {
        this.creditNo = creditNo;
    }

    public String getApplicantCreditNum() {
        return applicantCreditNum;
    }

    public void setApplicantCreditNum(String applicantCreditNum) {
        this.applicantCreditNum = applicantCreditNum;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * The client sends the page number as text; empty means the first page (0).
     */
    public void setPageNum(String pageNum) {
        // Surrounding blanks are trimmed, so " 3 " gives 3. Text that is not a whole number throws
        // NumberFormatException.
        this.pageNum = StringUtils.isEmpty(pageNum) ? 0 : Integer.parseInt(pageNum.trim());
    }

    /**
     * The account the header carries.
     */
    public BankAcnt getAcnt() {
        // The account is null when no header has been set.
        return getHeader() == null ? null : getHeader().getAcnt();
    }
}
