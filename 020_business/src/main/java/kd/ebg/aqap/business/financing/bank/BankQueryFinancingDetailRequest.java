package kd.ebg.aqap.business.financing.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Bank-side request of the financing product list (or one product by code) of a bank login.
 */
public class BankQueryFinancingDetailRequest extends BankRequest {
    private String productCode;
    /**
     * Holds the same login and version as the header; FinancingConvert.convert sets both from the
     * request body, so keep them in step.
     */
    private String bankLoginID;
    private String bankVersionID;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    /**
     * The account the header carries.
     */
    public BankAcnt getAcnt() {
        // Null when no header is set; FinancingConvert.convert sets no account, so it is null for
        // requests built there.
        return getHeader() == null ? null : getHeader().getAcnt();
    }
}
