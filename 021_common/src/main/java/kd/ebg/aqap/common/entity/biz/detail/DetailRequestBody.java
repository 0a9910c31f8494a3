/*
 * Query parameters for statement details: a date range, a swiftCode string, paging values, a
 * repeat filter, two boolean switches, a serial number and free-form extra data. Primitive fields
 * default to 0 or false when unset, while isKeyRepeat and the Strings default to null.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import java.io.Serializable;

public class DetailRequestBody implements Serializable {

    private String startDate;
    private String endDate;
    private String swiftCode;
    /**
     * pageNum and pageSize are ints with no range check, so an unset request reads back 0 for
     * both, and a negative value is stored as given.
     */
    private int pageNum;
    private int pageSize;
    /**
     * isKeyRepeat is boxed, so null stays distinct from 0, unlike pageNum and pageSize, which
     * cannot be null.
     */
    private Integer isKeyRepeat;
    private boolean async;
    private boolean downloadFromBank;
    private String serialNo;
    /**
     * extData is an opaque string; this class neither parses nor validates it.
     */
    private String extData;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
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

    public Integer getIsKeyRepeat() {
        return isKeyRepeat;
    }

    public void setIsKeyRepeat(Integer isKeyRepeat) {
        this.isKeyRepeat = isKeyRepeat;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public boolean isDownloadFromBank() {
        return downloadFromBank;
    }

    public void setDownloadFromBank(boolean downloadFromBank) {
        this.downloadFromBank = downloadFromBank;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
