/*
 * Serializable criteria for a credit query: creditNo, applicantCreditNum, batchSeqId, a start and
 * end date, and a page number, all as strings.
 */
package kd.ebg.aqap.common.entity.biz.credit;

import java.io.Serializable;

public class QueryCreditRequestBody implements Serializable {

    private String creditNo;
    private String applicantCreditNum;
    private String batchSeqId;
    /**
     * startDate and endDate are unparsed strings, so a malformed or reversed range is not caught
     * here.
     */
    private String startDate;
    private String endDate;
    /**
     * pageNum is text. A caller that steps through pages must parse it, add one and write it back,
     * for example "1" to "2".
     */
    private String pageNum;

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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }
}
