// Stand-in for the gateway framework's access to the code-less definition of the current request
// (EBContext's CodeLess, see CodeLessConfig).
package kd.ebg.egf.common.codeless.PackerUtil;

import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.codeless.CodeLessConfig;
import kd.ebg.egf.common.codeless.MessagePaths;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;

public final class CodeLessUtil {
    private CodeLessUtil() {
    }

    /**
     * The outer answer code and message of the message, with the result they map to.
     */
    public static ResponseCode getResponseCodeNode(String message) {
        CodeLessConfig config = CodeLessConfig.current();
        ResponseCode responseCode = new ResponseCode();
        responseCode.setCode(MessagePaths.getValue(message, config.getResponseCodePath()));
        responseCode.setMsg(MessagePaths.getValue(message, config.getResponseMsgPath()));
        responseCode.setResult(ParseUtil.getResult(responseCode, null, null, null));
        return responseCode;
    }

    /**
     * Business field name to the field name in a repeated record (and "inner_code", "inner_code2",
     * "inner_msg").
     */
    public static Map<String, String> getNeedParam() {
        return CodeLessConfig.current().getNeedParam();
    }

    /**
     * Business field name to the record field that must hold the same value for a record to
     * belong to a transaction.
     */
    public static Map<String, String> getMatchParam() {
        return CodeLessConfig.current().getMatchParam();
    }

    /**
     * Business field name to its path in the whole message.
     */
    public static Map<String, String> getNeedParamPath() {
        return CodeLessConfig.current().getNeedParamPath();
    }

    /**
     * The record fields kept as spare fields.
     */
    public static List<String> getJsonMapParam() {
        return CodeLessConfig.current().getJsonMapParam();
    }

    /**
     * The record field that holds the given kind of value (e.g. "amount", "cd_flag"), or null.
     */
    public static String getParam(String kind) {
        return CodeLessConfig.current().getParams().get(kind);
    }
}
