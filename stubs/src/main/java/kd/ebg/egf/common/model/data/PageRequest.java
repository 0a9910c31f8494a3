// Stand-in for the gateway framework's page request: zero-based page number, page size, order.
package kd.ebg.egf.common.model.data;

public class PageRequest {
    private final int pageNumber;
    private final int pageSize;
    private final Sort sort;

    private PageRequest(int pageNumber, int pageSize, Sort sort) {
        if (pageNumber < 0 || pageSize < 1) {
            throw new IllegalArgumentException("page " + pageNumber + ", size " + pageSize);
        }
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.sort = sort;
    }

    public static PageRequest of(int pageNumber, int pageSize) {
        return new PageRequest(pageNumber, pageSize, null);
    }

    public static PageRequest of(int pageNumber, int pageSize, Sort sort) {
        return new PageRequest(pageNumber, pageSize, sort);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }
}
