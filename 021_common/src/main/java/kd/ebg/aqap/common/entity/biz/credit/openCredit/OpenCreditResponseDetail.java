/*
 * Flat per-item record inside an OpenCreditResponseBody, with six string fields and a getter and
 * setter for each; nothing is validated, so any field may be null or empty.
 */
package kd.ebg.aqap.common.entity.biz.credit.openCredit;

import java.io.Serializable;

public class OpenCreditResponseDetail implements Serializable {

    /**
     * ebStatus and ebStatusMsg form one group and bankMsg stands apart; all are free-form strings
     * with no fixed set of values in this class.
     */
    private String ebStatus;
    private String ebSeqID;
    private String ebStatusMsg;
    private String bankMsg;
    /**
     * Both identifiers are stored exactly as set; the class neither generates nor checks them.
     */
    private String detailBizNo;
    private String creditNo;

    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getEbSeqID() {
        return ebSeqID;
    }

    public void setEbSeqID(String ebSeqID) {
        this.ebSeqID = ebSeqID;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getCreditNo() {
        return creditNo;
    }

    public void setCreditNo(String creditNo) {
        this.creditNo = creditNo;
    }
}
