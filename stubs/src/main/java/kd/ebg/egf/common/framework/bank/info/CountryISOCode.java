// Stand-in for the gateway framework's country ISO code entry.
package kd.ebg.egf.common.framework.bank.info;

public class CountryISOCode {
    private String numberCode;
    private String eChart2;
    private String eChart3;
    private String descCn;
    private String descEn;
    private String simpleCn;
    private String simpleEn;

    public String getNumberCode() {
        return numberCode;
    }

    public void setNumberCode(String numberCode) {
        this.numberCode = numberCode;
    }

    public String geteChart2() {
        return eChart2;
    }

    public void setEChart2(String eChart2) {
        this.eChart2 = eChart2;
    }

    public String geteChart3() {
        return eChart3;
    }

    public void setEChart3(String eChart3) {
        this.eChart3 = eChart3;
    }

    public String getDescCn() {
        return descCn;
    }

    public void setDescCn(String descCn) {
        this.descCn = descCn;
    }

    public String getDescEn() {
        return descEn;
    }

    public void setDescEn(String descEn) {
        this.descEn = descEn;
    }

    public void setSimpleCn(String simpleCn) {
        this.simpleCn = simpleCn;
    }

    public String getSimpleEn() {
        return simpleEn;
    }

    public void setSimpleEn(String simpleEn) {
        this.simpleEn = simpleEn;
    }

}
