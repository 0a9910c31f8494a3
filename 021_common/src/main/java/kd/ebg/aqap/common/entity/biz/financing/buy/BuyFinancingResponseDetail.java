/*
 * Carries the outcome of one financing line: it repeats the account, product and currency of a
 * request line and adds two status pairs. Unlike the request detail, the amount is a BigDecimal,
 * so any conversion from the request's text happens outside this bean. Entries are gathered in
 * QueryBuyFinancingResponseBody under a batch identifier.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import java.io.Serializable;
import java.math.BigDecimal;

public class BuyFinancingResponseDetail implements Serializable {

    /**
     * Links a response line to a request line; no code here checks that the two agree.
     */
    private String detailSeqID;
    private String accNo;
    private String accName;
    private String currency;
    /**
     * May be null; no default of zero is set.
     */
    private BigDecimal amount;
    private String productCode;
    private String productName;
    /**
     * status and statusMsg form one pair and bankStatus and bankStatusMsg another; each field is
     * set on its own, and nothing here keeps the pairs consistent.
     */
    private String status;
    private String statusMsg;
    private String bankStatus;
    private String bankStatusMsg;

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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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
}
