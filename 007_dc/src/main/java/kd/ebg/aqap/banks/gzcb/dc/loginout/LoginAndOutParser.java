/*
 * Checks the reply header and then returns the text before the first `|` as the session id.
 */
package kd.ebg.aqap.banks.gzcb.dc.loginout;

import kd.ebg.aqap.banks.gzcb.dc.GZCBEBankDataHelper;
import kd.ebg.egf.common.log.EBGLogger;

public class LoginAndOutParser {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoginAndOutParser.class);


    public static String parserSessionId(String data) {

        GZCBEBankDataHelper.checkHead(data);
        // For `abc|xyz` the result is `abc`; with no `|`, the whole string is returned.
        String[] str = data.split("\\|");
        return str[0];
    }
}
