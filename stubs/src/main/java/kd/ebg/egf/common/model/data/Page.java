// Stand-in for the gateway framework's page of query results: the rows of one page and the total
// count of rows.
package kd.ebg.egf.common.model.data;

import java.util.List;

public class Page<T> {
    private final List<T> content;
    private final PageRequest pageable;
    private final long totalElements;

    public Page(List<T> content, PageRequest pageable, long totalElements) {
        this.content = content;
        this.pageable = pageable;
        this.totalElements = totalElements;
    }

    public List<T> getContent() {
        return content;
    }

    public int getNumber() {
        return pageable.getPageNumber();
    }

    public int getSize() {
        return pageable.getPageSize();
    }

    public long getTotalElements() {
        return totalElements;
    }

    public int getTotalPages() {
        return (int) ((totalElements + getSize() - 1) / getSize());
    }

    public boolean isLast() {
        return getNumber() + 1 >= getTotalPages();
    }
}
