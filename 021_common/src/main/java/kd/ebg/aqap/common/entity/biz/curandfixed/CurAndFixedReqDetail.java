/*
 * Flat per-item request record for the batch in CurAndFixedReqBody: a source account group and a
 * parallel fixed account group, each with number, name, bank and bank number, plus currency,
 * amount and several item-level options. Every value is a String, so amounts and terms are carried
 * as text, and any parsing or range check happens outside this class. No field is required here,
 * and each one defaults to null.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import java.io.Serializable;

public class CurAndFixedReqDetail implements Serializable {

    /**
     * detailSeqID and detailBizNo are two separate identifiers for one item; the matching
     * CurAndFixedRespDetail carries detailSeqID but has no detailBizNo.
     */
    private String detailSeqID;
    private String detailBizNo;
    private String accNo;
    private String accName;
    private String acntBank;
    private String acntBankNo;
    /**
     * The four fixed account fields mirror the four source account fields name for name, and the
     * response detail repeats both groups.
     */
    private String fixedAccNo;
    private String fixedAccName;
    private String fixedAcntBank;
    private String fixedAcntBankNo;
    private String currency;
    /**
     * amount is text, so a value such as 1000.00 keeps its written scale; converting it is left to
     * the caller.
     */
    private String amount;
    /**
     * reqNbr and notifyId also appear on CurAndFixedRespDetail, unlike depositTerm,
     * nextDepositType and inftyp, which exist only on the request side.
     */
    private String reqNbr;
    private String notifyId;
    private String depositTerm;
    private String nextDepositType;
    private String inftyp;

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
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

    public String getDepositTerm() {
        return depositTerm;
    }

    public void setDepositTerm(String depositTerm) {
        this.depositTerm = depositTerm;
    }

    public String getNextDepositType() {
        return nextDepositType;
    }

    public void setNextDepositType(String nextDepositType) {
        this.nextDepositType = nextDepositType;
    }

    public String getInftyp() {
        return inftyp;
    }

    public void setInftyp(String inftyp) {
        this.inftyp = inftyp;
    }
}
