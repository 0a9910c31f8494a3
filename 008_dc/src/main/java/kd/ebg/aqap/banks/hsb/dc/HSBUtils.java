/*
 * Helpers for the HSB_DC wire format and usage codes. getHSBFileContent frames an outgoing body
 * with a 10-digit GBK byte length and a 2-character encryption flag, measured with
 * getStringAbusolteLength. getCTReturnState and getCTReturnContent read a response that starts
 * with a 14-character prefix; the last two characters of that prefix carry the status.
 * getHsbUseCode maps a purpose text to a usage code through UseKeyWordService.
 */
package kd.ebg.aqap.banks.hsb.dc;

import java.io.UnsupportedEncodingException;

import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

public class HSBUtils {

    public final static String SERIAL_NO = "serial_no";


    public static int getStringAbusolteLength(String content) throws EBServiceException {
        int length = 0;
        try {
            // Counts GBK bytes, not characters, so each Chinese character adds 2 and "代发ab"
            // measures 6. An encoding failure is rethrown as a service exception instead of
            // returning 0.
            length = content.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return length;
    }

    public static String getHSBFileContent(String content, boolean isEncy) throws EBServiceException {
        String temp = null;
        if (isEncy == true) {
            temp = "10"            // 命令状态：10加密
                    + content;
        } else {
            temp = "00"// 命令状态：00不加密
                    + content;
        }
        // 报文长度，左补零至10位
        String headerLengthString = getStringAbusolteLength(temp) + "";


        // The measured length covers the 2-character flag plus the body, so a 5-byte body gives 7,
        // padded to "0000000007". An int never has more than 10 digits, so this padding always
        // makes the prefix exactly 10 characters.
        int headerLength = headerLengthString.length();
        if (headerLength < 10) {
            for (int i = 0; i < 10 - headerLength; i++) {
                headerLengthString = '0' + headerLengthString;
            }
        }
        // 报文头(报文长度+是否加密标志)+报文内容
        return headerLengthString + temp;
    }

    public static boolean getCTReturnState(String respStr) {
        boolean flag = false;
        if (null != respStr) {
            // Characters 12-13 follow the 10-digit length and the 2-character flag; for
            // "000000000400ok" they are "ok", giving true. A null response returns false, but a
            // response shorter than 14 characters makes substring throw.
            String temp = respStr.substring(12, 14);
            if (("ok").equalsIgnoreCase(temp)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 从返回报文中截取返回内容
     */
    public static String getCTReturnContent(String respStr) {
        // Returns everything after the 14-character prefix. Unlike getCTReturnState, this throws
        // on null as well as on input shorter than 14 characters.
        return respStr.substring(14);
    }

    /**
     * 获取用途代码
     * @param useCn 用途
     * @return String
     */
    public static String getHsbUseCode(String useCn) {
        String useCode = null;

        if (null == useCode)
            useCode = "11020172";// 默认用途代码

        

        // The default code is passed to UseKeyWordService as the fallback, along with the
        // context's custom ID, the interface name "300002" and this bank version.
        String customId = EBContext.getContext().getCustomID();
        String interfaceName = "300002";
        String bankVersion = "HSB_DC";

        useCode = UseKeyWordService.getUseByKey(customId, useCn, interfaceName, useCode, bankVersion);

        return useCode;
    }

    public static void main(String[] args) throws EBServiceException {
        String temp = "000000000400ok";
        HSBUtils.getHSBFileContent(temp, false);
        System.out.println(HSBUtils.getCTReturnState(temp));

    }
}
