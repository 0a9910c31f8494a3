/*
 * Flat per-item result record for the batch answered by CurrentAndFixedResponse. It repeats the
 * item's detailSeqID and both account groups from the request, then adds balance, dates, rate,
 * interest figures and two pairs of status fields. All values are Strings with no parsing or
 * validation, so numbers and dates are kept exactly as written and any of them may be null. It has
 * the same fields as WithdrawFromNAccRespDetail plus reqNbr and notifyId.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import java.io.Serializable;

public class CurAndFixedRespDetail implements Serializable {

    /**
     * detailSeqID appears in both the request and the response detail, while detailBizNo exists
     * only in the request, so detailSeqID is the item identifier this result shares with its
     * request item.
     */
    private String detailSeqID;
    private String accNo;
    private String accName;
    private String acntBank;
    private String acntBankNo;
    private String fixedAccNo;
    private String fixedAccName;
    private String fixedAcntBank;
    private String fixedAcntBankNo;
    private String currency;
    private String amount;
    /**
     * accBal is a separate field from amount; the class does not relate them, so a balance is
     * never derived from the amount here.
     */
    private String accBal;
    /**
     * tranDate, endIntDate and endDate are strings with no enforced format, so whatever layout is
     * set is returned unchanged.
     */
    private String tranDate;
    private String endIntDate;
    private String endDate;
    /**
     * rate, fixTaxInt and fixActInt are held as text; any arithmetic on them, such as comparing
     * two interest figures, needs parsing outside this class.
     */
    private String rate;
    private String fixTaxInt;
    private String fixActInt;
    /**
     * status and statusMsg form one pair and bankStatus and bankStatusMsg another; the class keeps
     * both pairs independently and never sets one from the other.
     */
    private String status;
    private String statusMsg;
    private String bankStatus;
    private String bankStatusMsg;
    /**
     * reqNbr and notifyId are the two fields this class has beyond WithdrawFromNAccRespDetail, and
     * they share names with fields on CurAndFixedReqDetail.
     */
    private String reqNbr;
    private String notifyId;

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAcntBank() {
        return acntBank;
    }

    public void setAcntBank(String acntBank) {
        this.acntBank = acntBank;
    }

    public String getAcntBankNo() {
        return acntBankNo;
    }

    public void setAcntBankNo(String acntBankNo) {
        this.acntBankNo = acntBankNo;
    }

    public String getFixedAccNo() {
        return fixedAccNo;
    }

    public void setFixedAccNo(String fixedAccNo) {
        this.fixedAccNo = fixedAccNo;
    }

    public String getFixedAccName() {
        return fixedAccName;
    }

    public void setFixedAccName(String fixedAccName) {
        this.fixedAccName = fixedAccName;
    }

    public String getFixedAcntBank() {
        return fixedAcntBank;
    }

    public void setFixedAcntBank(String fixedAcntBank) {
        this.fixedAcntBank = fixedAcntBank;
    }

    public String getFixedAcntBankNo() {
        return fixedAcntBankNo;
    }

    public void setFixedAcntBankNo(String fixedAcntBankNo) {
        this.fixedAcntBankNo = fixedAcntBankNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAccBal() {
        return accBal;
    }

    public void setAccBal(String accBal) {
        this.accBal = accBal;
    }

    public String getTranDate() {
        return tranDate;
    }

    public void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    public String getEndIntDate() {
        return endIntDate;
    }

    public void setEndIntDate(String endIntDate) {
        this.endIntDate = endIntDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getFixTaxInt() {
        return fixTaxInt;
    }

    public void setFixTaxInt(String fixTaxInt) {
        this.fixTaxInt = fixTaxInt;
    }

    public String getFixActInt() {
        return fixActInt;
    }

    public void setFixActInt(String fixActInt) {
        this.fixActInt = fixActInt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankStatusMsg() {
        return bankStatusMsg;
    }

    public void setBankStatusMsg(String bankStatusMsg) {
        this.bankStatusMsg = bankStatusMsg;
    }

    public String getReqNbr() {
        return reqNbr;
    }

    public void setReqNbr(String reqNbr) {
        this.reqNbr = reqNbr;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }
}
