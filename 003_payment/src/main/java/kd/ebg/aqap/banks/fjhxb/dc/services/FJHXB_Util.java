package kd.ebg.aqap.banks.fjhxb.dc.services;

public class FJHXB_Util {

    /**
     * Head/IBSReturnCode of a request the bank accepted.
     */
    public static final String SUCCESS_CODE = "000000";

    /**
     * Separates the KD flag id from the explanation in a payment's remark.
     */
    public static final String KD_FLAG = "KD";
}
