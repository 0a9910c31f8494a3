/*
 * Plain bean for one request line: every value, amount and share included, is kept as text, so
 * parsing and validation happen wherever the bean is read.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import java.io.Serializable;

/**
 * One purchase or redemption: the account, the product and the amount; a redemption also names the
 * contract that the purchase opened and the shares to redeem.
 */
public class BuyFinancingRequestDetail implements Serializable {

    /**
     * Identifies this line within the batch named by the body's batchSeqId; uniqueness is not
     * enforced here.
     */
    private String detailSeqID;
    private String accNo;
    private String accName;
    private String currency;
    /**
     * Text, not a number, unlike the BigDecimal amount of BuyFinancingResponseDetail; no format or
     * sign is checked here.
     */
    private String amount;
    private String productCode;
    private String productName;
    /**
     * Raw text; this class defines no allowed values for it.
     */
    private String cshDraFlag;
    /**
     * Per the class comment, filled for a redemption; nothing here requires it to be set, or to be
     * empty for a purchase.
     */
    private String contractNo;
    /**
     * Also text; no check ties it to amount or to a product's redeemMin and redeemMax.
     */
    private String share;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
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

    public String getCshDraFlag() {
        return cshDraFlag;
    }

    public void setCshDraFlag(String cshDraFlag) {
        this.cshDraFlag = cshDraFlag;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }
}
