// Stand-in for the gateway framework's ISO currency bean.
package kd.ebg.egf.common.model.currency;

public class IsoCurrency {
    private String isoCode;

    public String getIsoCode() { return isoCode; }
    public void setIsoCode(String isoCode) { this.isoCode = isoCode; }
}
