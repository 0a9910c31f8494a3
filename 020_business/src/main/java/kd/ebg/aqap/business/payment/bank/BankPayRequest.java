/*
 * Carries one package of payments to a bank plug-in: the payments, their count, their total amount
 * and the bank batch number. The paying account is not stored here; it is read from the inherited
 * header.
 */
package kd.ebg.aqap.business.payment.bank;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * One package of payments sent to a bank plug-in (or queried from it) under one bank batch
 * number; the paying account is the header's.
 */
public class BankPayRequest extends BankRequest {
    private List<PaymentInfo> paymentInfos;
    /**
     * totalCount and totalAmount are plain values set by the caller; nothing here recomputes them
     * from paymentInfos, so they can drift from the list if it changes.
     */
    private int totalCount;
    private BigDecimal totalAmount;
    private String bankBatchSeqID;

    /**
     * Returns null when no header has been set, instead of failing with a NullPointerException.
     */
    public BankAcnt getAcnt() {
        return getHeader() == null ? null : getHeader().getAcnt();
    }

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }

    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    /**
     * Never returns null: an unset list gives an empty array, otherwise a new array holding the
     * list's entries in list order.
     */
    public PaymentInfo[] getPaymentInfoAsArray() {
        return paymentInfos == null ? new PaymentInfo[0] : paymentInfos.toArray(new PaymentInfo[0]);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }
}
