/*
 * Holds the batch-level header of a payment request whose lines are OverseaPayDetail objects, as a
 * serializable bean whose setters store whatever they are given without checks. Its one method
 * with logic, isBatchRollBack, turns the text field batchRollBack into a boolean that defaults to
 * true.
 */
package kd.ebg.aqap.common.entity.biz.pay;

import java.io.Serializable;
import java.util.List;

import kd.ebg.egf.common.utils.string.StringUtils;

public class OverseaPayBody implements Serializable {

    //业务信息
    private static final long serialVersionUID = 6640229815947898930L;
    /**
     * batchSeqID and batchBizNo start as empty strings rather than null, so a body where they were
     * never set still returns non-null text.
     */
    private String batchSeqID = "";
    private String batchBizNo = "";
    /**
     * totalCount and totalAmount are set separately from details and are never derived from the
     * list. The amount stays text, so no parsing or rounding happens here.
     */
    private int totalCount;
    private String totalAmount;
    private String verifyField; //待校验字段，一般放需要与银行共同约定校验的字段内容，如批次号码，总金额等
    private int feeType;
    private String thirdAccNo;
    private List<OverseaPayDetail> details;
    private String batchRollBack;
    private String extData;    //服务前缀_交易码?扩展字段=扩展内容 json字符串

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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getVerifyField() {
        return verifyField;
    }

    public void setVerifyField(String verifyField) {
        this.verifyField = verifyField;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public String getThirdAccNo() {
        return thirdAccNo;
    }

    public void setThirdAccNo(String thirdAccNo) {
        this.thirdAccNo = thirdAccNo;
    }

    public List<OverseaPayDetail> getDetails() {
        return details;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through
     * getDetails.
     */
    public void setDetails(List<OverseaPayDetail> details) {
        this.details = details;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    /**
     * Unset text counts as true. If StringUtils.isEmpty reports the value empty, the result is
     * true; otherwise Boolean.parseBoolean decides, so "TRUE" gives true while "yes", "1" or
     * "false" give false.
     */
    public boolean isBatchRollBack() {
        if (StringUtils.isEmpty(getBatchRollBack())) {
            return true;
        } else {
            return Boolean.parseBoolean(getBatchRollBack());
        }
    }

    public void setBatchRollBack(String batchRollBack) {
        this.batchRollBack = batchRollBack;
    }

    public String getBatchRollBack() {
        return batchRollBack;
    }
}
