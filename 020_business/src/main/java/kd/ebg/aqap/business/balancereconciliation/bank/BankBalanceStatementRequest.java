/*
 * Holds the parameters of a statement query for one account: the account number, the currency and
 * the month range.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * Bank-side query of the balance statements of one account and bank currency in a month range
 * (yyyyMM).
 */
public class BankBalanceStatementRequest extends BankRequest {
    private String accNo;
    private String currency;
    /**
     * Both ends are plain yyyyMM text. Setting both to the same month asks for just that month,
     * and no parsing or order check is done here.
     */
    private String startMonth;
    private String endMonth;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(String startMonth) {
        this.startMonth = startMonth;
    }

    public String getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(String endMonth) {
        this.endMonth = endMonth;
    }
}
