/*
 * Holds one query result: the list of received credits plus batch and page markers, all stored as
 * given.
 */
package kd.ebg.aqap.common.entity.biz.credit;

import java.io.Serializable;
import java.util.List;

public class QueryCreditReceivedResponseBody implements Serializable {

    /**
     * Null until set rather than empty; the list reference is stored, not copied.
     */
    private List<CreditReceived> receivedCredits;

    private String batchSeqId;

    /**
     * This is an int, so it reads 0 when never set, while pageNum is a String that reads null; a
     * reader cannot tell an unset count from zero pages.
     */
    private int pagesTotalCount;

    private String keepFlag;

    private String pageNum;

    public List<CreditReceived> getReceivedCredits() {
        return receivedCredits;
    }

    public void setReceivedCredits(List<CreditReceived> receivedCredits) {
        this.receivedCredits = receivedCredits;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public int getPagesTotalCount() {
        return pagesTotalCount;
    }

    public void setPagesTotalCount(int pagesTotalCount) {
        this.pagesTotalCount = pagesTotalCount;
    }

    public String getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(String keepFlag) {
        this.keepFlag = keepFlag;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

}
