/*
 * Marks a payment as waiting to land (toGround) based on the bank's WaitFlag response field, and
 * reads or resets that marker on PaymentInfo. parseWaitFlag can only set the marker, and
 * clearWaitFlag is the call here that turns it back to false.
 */
package kd.ebg.aqap.banks.abc.dc.service;

import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class WaitFlagHelper {

    public static final String WAIT_FLAG = "abc_wait_flag=true;";


    /**
     * 根据响应中的 WaitFlag 标记设置待落地状态；只会置位，不会清除。
     */
    public static void parseWaitFlag(Element root, PaymentInfo paymentInfo) {
        Element Corp = root.getChild("Corp");
        String WaitFlag = ParserUtils.getUnNullElementTextValue(Corp, "WaitFlag", "<WaitFlag>");
        String transCode = JDomUtils.getChildText(root, "CCTransCode");
        // With the front configured as front_abc_eb and transaction code CFRT02, WaitFlag counts
        // only when RespCode is also 0001. Any other front or code needs just WaitFlag equal to 1,
        // compared case-insensitively.
        if ("front_abc_eb".equalsIgnoreCase(BankBusinessConfig.getABC_DC_Front())
                && "CFRT02".equalsIgnoreCase(transCode)) {
            String respCode = ParserUtils.getUnNullElementTextValue(root, "RespCode", "<RespCode>");
            if ("0001".equalsIgnoreCase(respCode)
                    && "1".equalsIgnoreCase(WaitFlag)
                    ) {
                     setWaitFlag(paymentInfo);
            }
        } else if ("1".equalsIgnoreCase(WaitFlag)) {
            setWaitFlag(paymentInfo);
        }
    }

    public static boolean isWaitFlag(PaymentInfo paymentInfo) {
        Boolean infoToGround = paymentInfo.getToGround();
        // A null marker counts as not waiting, so unboxing here never throws.
        return infoToGround != null && infoToGround;
    }

    public static void setWaitFlag(PaymentInfo paymentInfo) {
        paymentInfo.setToGround(Boolean.TRUE);
    }

    public static void clearWaitFlag(PaymentInfo paymentInfo) {
        paymentInfo.setToGround(Boolean.FALSE);
    }
}
