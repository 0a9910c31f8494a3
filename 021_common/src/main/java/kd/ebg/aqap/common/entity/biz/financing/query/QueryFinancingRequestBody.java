/*
 * Holds the filters and paging for a financing product query: bank version, bank login and product
 * code, a page number and size, and queryFromBank.
 */
package kd.ebg.aqap.common.entity.biz.financing.query;

import java.io.Serializable;

public class QueryFinancingRequestBody implements Serializable {

    private String bankVersionID;
    private String bankLoginID;
    private String productCode;
    /**
     * Both int values default to 0 when unset; nothing here fixes whether numbering starts at 0 or
     * 1 or bounds the size.
     */
    private int pageNum;
    private int pageSize;
    /**
     * Defaults to false when the setter is never called.
     */
    private boolean queryFromBank;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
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

    public boolean isQueryFromBank() {
        return queryFromBank;
    }

    public void setQueryFromBank(boolean queryFromBank) {
        this.queryFromBank = queryFromBank;
    }
}
