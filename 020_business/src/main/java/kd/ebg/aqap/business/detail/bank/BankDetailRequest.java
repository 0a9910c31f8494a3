/*
 * Carries a detail query to a bank plug-in. The account and, unless overridden, the currency come
 * from the inherited header. The date span, paging values, extra data and serial number are set
 * directly on the request.
 */
package kd.ebg.aqap.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Transaction-detail query sent to a bank plug-in: the header's account, the bank's currency
 * code, the dates and the bank-side page.
 */
public class BankDetailRequest extends BankRequest {
    private String bankCurrency;
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Page size and page number are 0 until set.
     */
    private int pageSize;
    private int pageNum;
    private String extData;
    private String serialNo;

    public BankAcnt getAcnt() {
        // Returns null when no header is set, instead of failing.
        return getHeader() == null ? null : getHeader().getAcnt();
    }

    public String getBankCurrency() {
        // An explicitly set currency wins. Only while it is null is the header's bank currency
        // returned, so setting null falls back to the header value again.
        if (bankCurrency == null && getHeader() != null) {
            return getHeader().getBankCurrency();
        }
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
