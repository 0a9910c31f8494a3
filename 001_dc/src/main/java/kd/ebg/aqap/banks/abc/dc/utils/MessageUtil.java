/*
 * Cuts postscript text to at most 30 or 35 characters, and maps input that StrUtil judges empty to
 * an empty string; main prints a long localized sample cut to 30.
 */
package kd.ebg.aqap.banks.abc.dc.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StrUtil;

public class MessageUtil {

    public static String getFixed30PostScript(String postScript) {
        return getFixedPostScript(postScript, 30);
    }
    
    public static String getFixed35PostScript(String postScript) {
        return getFixedPostScript(postScript, 35);
    }
    
    /**
     * Counts UTF-16 chars, not bytes: a 40-char text with length 35 keeps chars 0 to 34, and text
     * no longer than the limit returns unchanged.
     */
    public static String getFixedPostScript(String postScript, int formatLength) {
        if(StrUtil.isEmpty(postScript)){
            return "";
        }else if(postScript.length()>formatLength){
            postScript = postScript.substring(0, formatLength);
        }
        return postScript;
    }
    
    public static void main(String[] args) {
        String temp = ResManager.loadKDString("此合同为160KM 531-560#备料车间委外合同 由于合同中立板（JC00008304G00）少于合同数量34件，且后期不再交付，故发票结算金额小。","MessageUtil_0",
                "ebg-aqap-banks-abc-dc", new Object[0]);
        System.out.println(getFixed30PostScript(temp));
    }
}
