/*
 * Defines the string keys shared by the credit query code: three sub-business types (reply, hold,
 * info) that choose query paths and codeless types, and five credit operation names.
 */
package kd.ebg.aqap.business.credit.queryCredit;

public class CreditConstants {

    public static final String CREDIT_REPLY = "reply";
    public static final String CREDIT_HOLD = "hold";
    public static final String CREDIT_INFO = "info";

    public static final String OPEN_CERDIE = "openCredit";
    public static final String MODIFY_CREDIT = "modifyCredit";
    public static final String ACEPT_CERDIE = "aceptCredit";
    public static final String REFUSE_CREDIT = "refuseCredit";
    public static final String PAYMENT_CREDIT = "paymentCredit";


}
