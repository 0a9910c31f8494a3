/*
 * Holds the batch header of a payment request whose lines are PayDetail objects. It has the same
 * header fields and rollback rule as OverseaPayBody but is a separate type, so a
 * List<OverseaPayDetail> cannot be passed to setDetails here without conversion. Setters store
 * values without checks.
 */
package kd.ebg.aqap.common.entity.biz.pay;

import java.io.Serializable;
import java.util.List;

import kd.ebg.egf.common.utils.string.StringUtils;

public class PayBody implements Serializable {

    //业务信息
    private String batchSeqID; //bos部署后数据库的id，不一定唯一
    private String batchBizNo; //自定义=bos部署后数据库的id+单据id
    private int totalCount;
    private String totalAmount;
    private String verifyField; //待校验字段，一般放需要与银行共同约定校验的字段内容，如批次号码，总金额等
    /**
     * feeType is a primitive int, so a body where it was never set reports 0.
     */
    private int feeType;
    private String thirdAccNo;
    private List<PayDetail> details;
    private String batchRollBack;
    private String extData; //服务前缀_交易码?扩展字段=扩展内容 json字符串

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

    /**
     * Returns the same list instance passed to setDetails, or null if none was passed.
     */
    public List<PayDetail> getDetails() {
        return details;
    }

    public void setDetails(List<PayDetail> details) {
        this.details = details;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    /**
     * An empty or unset batchRollBack yields true. Any other text goes through
     * Boolean.parseBoolean, which is true only for "true" in any letter case, so "Y" gives false.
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
