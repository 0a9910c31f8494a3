/*
 * Returns the payments of one package after the bank call, each with the state the bank gave it,
 * together with a header and the bank batch number. Whichever constructor is used, the header and
 * batch number stay null until they are set.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The payments of a package with the states the bank gave them.
 */
public class EBBankPayResponse extends EBBankResponse {
    private BankHeader header;
    private List<PaymentInfo> paymentInfos;
    private String bankBatchSeqID;

    public EBBankPayResponse() {
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up in the
     * response.
     */
    public EBBankPayResponse(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public BankHeader getHeader() {
        return header;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }

    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }
}
