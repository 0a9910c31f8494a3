/*
 * Describes one financing product as listed in a QueryFinancingResponseBody page: the bank version
 * and login identifiers, the product code and name, currency, price, publish dates, redemption
 * bounds and risk level, all held as text. Further values travel in bankFields as
 * FinancingBankField triples of key, value and name.
 */
package kd.ebg.aqap.common.entity.biz.financing.query;

import java.io.Serializable;
import java.util.List;

public class FinancingProductDetail implements Serializable {

    /**
     * bankVersionID and bankLoginID share names with the filters of QueryFinancingRequestBody;
     * this bean does not check that they match the query.
     */
    private String bankVersionID;
    private String bankLoginID;
    private String productCode;
    private String productName;
    private String currency;
    /**
     * Text rather than a number, so callers must parse it before any arithmetic.
     */
    private String buyPrice;
    /**
     * Start and end dates are plain text with no format fixed here, so ordering them as strings
     * works only if the sender uses a sortable layout.
     */
    private String publishStartDate;
    private String publishEndDate;
    /**
     * Neither bound is checked against the other, so a redeemMin above redeemMax is stored as
     * given.
     */
    private String redeemMax;
    private String redeemMin;
    private String riskLev;
    private List<FinancingBankField> bankFields;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getPublishStartDate() {
        return publishStartDate;
    }

    public void setPublishStartDate(String publishStartDate) {
        this.publishStartDate = publishStartDate;
    }

    public String getPublishEndDate() {
        return publishEndDate;
    }

    public void setPublishEndDate(String publishEndDate) {
        this.publishEndDate = publishEndDate;
    }

    public String getRedeemMax() {
        return redeemMax;
    }

    public void setRedeemMax(String redeemMax) {
        this.redeemMax = redeemMax;
    }

    public String getRedeemMin() {
        return redeemMin;
    }

    public void setRedeemMin(String redeemMin) {
        this.redeemMin = redeemMin;
    }

    public String getRiskLev() {
        return riskLev;
    }

    public void setRiskLev(String riskLev) {
        this.riskLev = riskLev;
    }

    public List<FinancingBankField> getBankFields() {
        return bankFields;
    }

    public void setBankFields(List<FinancingBankField> bankFields) {
        this.bankFields = bankFields;
    }
}
