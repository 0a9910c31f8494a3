/*
 * Converts between bytes and strings in a named charset and trims decoded text. Any charset
 * failure is rethrown as a service exception.
 */
package kd.ebg.aqap.banks.gzcb.dc.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class EncodingUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EncodingUtil.class);

    /**
     * An unknown charset name raises `UnsupportedEncodingException`, which is wrapped with a
     * localized message holding the charset and the cause.
     */
    public static String decode(byte[] bytes, String charSet) {
        String sp;
        try {
            sp = new String(bytes, charSet);
            logger.info("解码成" + charSet + "字符集类型字符成功");
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("解码成%s", "EncodingUtil_2", "ebg-aqap-banks-gzcb-dc", new Object[0]), charSet)
                            + String.format(ResManager.loadKDString("字符集类型字符失败:%s。", "EncodingUtil_3", "ebg-aqap-banks-gzcb-dc", new Object[0]), ex.getMessage()), ex);
        }
        // Leading and trailing whitespace and control characters are removed, so padded replies
        // decode to their content only.
        return sp.trim();
    }

    /**
     * The string is not trimmed; a null `str` fails inside the try and is wrapped like a charset
     * error.
     */
    public static byte[] encode(String str, String charSet) {
        byte[] sp;
        try {
            sp = str.getBytes(charSet);
            logger.info("编号成" + charSet + "字符集类型字节成功");
        } catch (Exception ex) {
            logger.info("编号成" + charSet + "字符集类型字节失败" + ex.getMessage());
            throw EBExceiptionUtil.serviceException(ex);
        }
        return sp;
    }
}
