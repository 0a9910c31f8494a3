/*
 * Serializable record of one status change on a payment. It is addressed by a batch sequence id
 * and a detail sequence id, and carries a modify value, an update reason, the operator, an update
 * status, and an ebStatus with its message. Each field is a plain property with no validation, so
 * any string may be null.
 */
package kd.ebg.aqap.common.entity.biz.paystatus;

import java.io.Serializable;

public class PayStatusDetail implements Serializable {

    private String batchSeqID;
    private String detailSeqID;
    /**
     * Stored as a primitive int, so it reads 0 when it was never set, and a caller cannot tell
     * that apart from an explicit 0.
     */
    private int modifyStatus;
    private String updateReason;
    private String operator;
    private String updateStatus;
    private String ebStatus;
    private String ebStatusMsg;

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public int getModifyStatus() {
        return modifyStatus;
    }

    public void setModifyStatus(int modifyStatus) {
        this.modifyStatus = modifyStatus;
    }

    public String getUpdateReason() {
        return updateReason;
    }

    public void setUpdateReason(String updateReason) {
        this.updateReason = updateReason;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }
}
