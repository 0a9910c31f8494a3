package kd.ebg.aqap.formplugin.plugin.util;

import kd.ebg.aqap.common.model.constant.CertTypeEnum;

/**
 * The kind of a certificate uploaded for a bank version.
 */
public class CertTypeUtil {

    /**
     * The two CMB versions hold platform certificates; every other bank's certificate belongs to
     * its bank login.
     */
    public static int getCertType(String bankVersion) {
        // Compared ignoring case. Null or any other version falls to bank login.
        if ("CMB_OPA".equalsIgnoreCase(bankVersion) || "CMB_ECNY".equalsIgnoreCase(bankVersion)) {
            return CertTypeEnum.PLATEFORM.getType();
        }
        return CertTypeEnum.BANKLOGIN.getType();
    }
}
