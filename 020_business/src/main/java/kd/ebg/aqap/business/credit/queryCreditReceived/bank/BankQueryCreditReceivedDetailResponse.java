/*
 * Holds one page of a received letter-of-credit query as an EBBankResponse subclass, exposing the
 * credit list and the paging fields through plain getters and setters with no checks or derived
 * values.
 */
package kd.ebg.aqap.business.credit.queryCreditReceived.bank;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.credit.CreditReceived;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * One page of received letters of credit. keepFlag "1" means the last page was read; otherwise pageNum is the next page to ask for.
 */
public class BankQueryCreditReceivedDetailResponse extends EBBankResponse {
    /**
     * Stays null when the no-argument constructor is used and setCredits is never called.
     */
    private List<CreditReceived> credits;
    private String batchSeqId;
    private String keepFlag;
    /**
     * A primitive, so it reads 0 until a setter assigns it.
     */
    private int pageNum;
    /**
     * A primitive, so it also reads 0 until set; nothing here compares it with pageNum.
     */
    private int pagesTotalCount;

    public BankQueryCreditReceivedDetailResponse() {
    }

    /**
     * Keeps the caller's list reference as given, so later changes the caller makes to that list
     * show through getCredits.
     */
    public BankQueryCreditReceivedDetailResponse(List<CreditReceived> credits) {
        this.credits = credits;
    }

    public List<CreditReceived> getCredits() {
        return credits;
    }

    public void setCredits(List<CreditReceived> credits) {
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
