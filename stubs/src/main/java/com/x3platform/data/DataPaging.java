// Stand-in for the x3platform host API (DataPaging), written from this project's callers.
package com.x3platform.data;

/**
 * 分页信息：当前页 (从 1 开始)、每页条数、总条数。
 */
public class DataPaging {

    private int currentPage = 1;

    private int pageSize = 10;

    private long total;

    public int getCurrentPage() {
        return currentPage;
    }

    void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
