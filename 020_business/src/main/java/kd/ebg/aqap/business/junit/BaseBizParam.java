package kd.ebg.aqap.business.junit;

/**
 * Values shared by the bank plug-in tests when they build requests; a test may change them
 * before it builds its request.
 */
public class BaseBizParam {

    private static final BaseBizParam INSTANCE = new BaseBizParam();

    private String bankCurrency = "CNY";

    public static BaseBizParam getInstance() {
        return INSTANCE;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }
}
