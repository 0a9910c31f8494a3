// Stand-in for the gateway framework's certificate kinds (the type value of a stored certificate).
package kd.ebg.egf.common.constant;

public enum CertType {
    PLATEFORM_CER("platform"),
    BANKLOGIN_CER("bank_login"),
    ACNT_CER("acnt"),
    OTHER_CER("other");

    private final String type;

    CertType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
