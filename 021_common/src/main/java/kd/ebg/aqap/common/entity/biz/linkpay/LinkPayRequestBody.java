/*
 * Payload of a link-pay batch: batch identifiers, declared totals, fee type, a parentAcnt with
 * five childAcnt slots, the LinkPayDetail lines, extData and a batchRollBack option. The option is
 * stored as text and read two ways: getBatchRollBack returns it raw, while isBatchRollBack turns
 * it into a boolean with a default.
 */
package kd.ebg.aqap.common.entity.biz.linkpay;

import java.io.Serializable;
import java.util.List;

public class LinkPayRequestBody implements Serializable {

    private String batchSeqID;
    private String batchBizNo;
    /**
     * totalCount and totalAmount are text supplied by the caller; nothing here checks them against
     * details.size() or the sum of detail amounts.
     */
    private String totalCount;
    private String totalAmount;
    private String feeType;
    /**
     * parentAcnt and childAcnt1 to childAcnt5 are fixed fields rather than a list, so there is no
     * slot for a sixth child value; unset slots stay null.
     */
    private String parentAcnt;
    private String childAcnt1;
    private String childAcnt2;
    private String childAcnt3;
    private String childAcnt4;
    private String childAcnt5;
    /**
     * Stored by reference; empty and null lists are accepted.
     */
    private List<LinkPayDetail> details;
    /**
     * Separate from the extData of LinkPayRequest; the two are not kept in step.
     */
    private String extData;
    private String batchRollBack;

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
    }

    public String getBatchBizNo() {
        return batchBizNo;
    }

    public void setBatchBizNo(String batchBizNo) {
        this.batchBizNo = batchBizNo;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getParentAcnt() {
        return parentAcnt;
    }

    public void setParentAcnt(String parentAcnt) {
        this.parentAcnt = parentAcnt;
    }

    public String getChildAcnt1() {
        return childAcnt1;
    }

    public void setChildAcnt1(String childAcnt1) {
        this.childAcnt1 = childAcnt1;
    }

    public String getChildAcnt2() {
        return childAcnt2;
    }

    public void setChildAcnt2(String childAcnt2) {
        this.childAcnt2 = childAcnt2;
    }

    public String getChildAcnt3() {
        return childAcnt3;
    }

    public void setChildAcnt3(String childAcnt3) {
        this.childAcnt3 = childAcnt3;
    }

    public String getChildAcnt4() {
        return childAcnt4;
    }

    public void setChildAcnt4(String childAcnt4) {
        this.childAcnt4 = childAcnt4;
    }

    public String getChildAcnt5() {
        return childAcnt5;
    }

    public void setChildAcnt5(String childAcnt5) {
        this.childAcnt5 = childAcnt5;
    }

    public List<LinkPayDetail> getDetails() {
        return details;
    }

    public void setDetails(List<LinkPayDetail> details) {
        this.details = details;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getBatchRollBack() {
        return batchRollBack;
    }

    public void setBatchRollBack(String batchRollBack) {
        this.batchRollBack = batchRollBack;
    }

    /**
     * Same rule as PayBody: an empty value defaults to true, and otherwise only "true" in any
     * letter case gives true.
     */
    public boolean isBatchRollBack() {
        // Examples: null or "" gives true and "TRUE" gives true, while "false", "yes", "1" and "
        // true" with a leading space give false; a string of only spaces is not empty, so it gives
        // false rather than the default.
        if (batchRollBack == null || batchRollBack.isEmpty()) {
            return true;
        }
        return Boolean.parseBoolean(batchRollBack);
    }
}
