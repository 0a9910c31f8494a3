/*
 * Holds one page of statement details plus paging state: a last-page flag, total count, page
 * number and size, a progress value and the list of Detail items. The fields are independent, so
 * lastPage is not computed from totalCount, pageNum and pageSize; with 25 items at a page size of
 * 10, page 3 is marked last only if setLastPage says so.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import java.io.Serializable;
import java.util.List;

public class DetailResponseBody implements Serializable {

    private boolean lastPage;
    private int totalCount;
    private int pageNum;
    private int pageSize;
    private int progress;
    private List<Detail> details;

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }
}
