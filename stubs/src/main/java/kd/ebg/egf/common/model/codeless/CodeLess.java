// Stand-in for the gateway framework's code-less bank interface definition bean.
package kd.ebg.egf.common.model.codeless;

public class CodeLess {
    private String cdSetter;
    private String curSetter;
    private String creditType;
    private String debitType;

    public String getCdSetter() { return cdSetter; }
    public void setCdSetter(String cdSetter) { this.cdSetter = cdSetter; }
    public String getCurSetter() { return curSetter; }
    public void setCurSetter(String curSetter) { this.curSetter = curSetter; }
    public String getCreditType() { return creditType; }
    public void setCreditType(String creditType) { this.creditType = creditType; }
    public String getDebitType() { return debitType; }
    public void setDebitType(String debitType) { this.debitType = debitType; }
}
