/*
 * Returns one page of credits from the bank, with the paging state that the caller needs for its
 * next call.
 */
package kd.ebg.aqap.business.credit.queryCredit.bank;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.credit.Credit;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * One page of letters of credit. keepFlag "1" means the last page was read; otherwise pageNum is the next page to ask for.
 */
public class BankQueryCreditDetailResponse extends EBBankResponse {
    /**
     * The list is null after the no-argument constructor until it is set.
     */
    private List<Credit> credits;
    private String batchSeqId;
    private String keepFlag;
    /**
     * Here the page number is an int set directly, unlike the request, which parses it from text.
     */
    private int pageNum;
    /**
     * The total page count is whatever the adapter reports, and nothing here checks it against
     * pageNum.
     */
    private int pagesTotalCount;

    public BankQueryCreditDetailResponse() {
    }

    public BankQueryCreditDetailResponse(List<Credit> credits) {
        this.credits = credits;
    }

    public List<Credit> getCredits() {
        return credits;
    }

    public void setCredits(List<Credit> credits) {
        this.credits = credits;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(String keepFlag) {
        this.keepFlag = keepFlag;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPagesTotalCount() {
        return pagesTotalCount;
    }

    public void setPagesTotalCount(int pagesTotalCount) {
        this.pagesTotalCount = pagesTotalCount;
    }
}
