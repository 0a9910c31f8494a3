/*
 * One page of a financing product query: the products plus the page number, page size, total count
 * and a last-page flag.
 */
package kd.ebg.aqap.common.entity.biz.financing.query;

import java.io.Serializable;
import java.util.List;

public class QueryFinancingResponseBody implements Serializable {

    /**
     * Set on its own rather than derived; for example totalCount 45 with pageSize 20 and pages
     * counted from 1 implies page 3 is last, but this bean reports whatever lastPage was set to.
     */
    private boolean lastPage;
    private int pageNum;
    private int pageSize;
    private int totalCount;
    private List<FinancingProductDetail> details;

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<FinancingProductDetail> getDetails() {
        return details;
    }

    public void setDetails(List<FinancingProductDetail> details) {
        this.details = details;
    }
}
