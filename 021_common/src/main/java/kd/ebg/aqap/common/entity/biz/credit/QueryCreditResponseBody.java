/*
 * Serializable page of credit query results: a list of Credit entries together with batchSeqId,
 * pageNum, pagesTotalCount and a keepFlag string.
 */
package kd.ebg.aqap.common.entity.biz.credit;

import java.io.Serializable;
import java.util.List;

public class QueryCreditResponseBody implements Serializable {

    private List<Credit> credits;
    private String batchSeqId;
    /**
     * pagesTotalCount is a primitive int that reads 0 when never set, unlike pageNum, which is a
     * String that reads null.
     */
    private int pagesTotalCount;
    /**
     * keepFlag is a plain string; its allowed values are not fixed by this class.
     */
    private String keepFlag;
    private String pageNum;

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
