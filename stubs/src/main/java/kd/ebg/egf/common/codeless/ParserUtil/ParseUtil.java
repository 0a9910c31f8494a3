// Stand-in for the gateway framework's code-less parser: values, answer codes and repeated records
// of a bank's answer, read with the definition of the current request (see CodeLessConfig).
package kd.ebg.egf.common.codeless.ParserUtil;

import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.codeless.CodeLessConfig;
import kd.ebg.egf.common.codeless.MessagePaths;
import kd.ebg.egf.common.codeless.PackerUtil.ResponseCode;

public final class ParseUtil {
    private ParseUtil() {
    }

    public static String getValue(String message, String path) {
        return MessagePaths.getValue(message, path);
    }

    /**
     * The result an answer code maps to: the outer code when responseCode is given, else the inner
     * code (the two inner codes joined); "" when the code is not mapped.
     */
    public static String getResult(ResponseCode responseCode, String innerCode, String innerCode2, String app) {
        CodeLessConfig config = CodeLessConfig.current();
        if (responseCode != null) {
            return lookup(config.getOuterResultMap(), responseCode.getCode());
        }
        String joined = (innerCode == null ? "" : innerCode) + (innerCode2 == null ? "" : innerCode2);
        String result = lookup(config.getInnerResultMap(), joined);
        return result.isEmpty() && innerCode2 != null ? lookup(config.getInnerResultMap(), innerCode) : result;
    }

    private static String lookup(Map<String, String> results, String code) {
        String result = code == null ? null : results.get(code);
        if (result == null) {
            result = results.get("*");
        }
        return result == null ? "" : result;
    }

    /**
     * The inner answer code and message of the message, with the result they map to.
     */
    public static ResponseCode getInnerCode(String message, String app) {
        CodeLessConfig config = CodeLessConfig.current();
        String code = MessagePaths.getValue(message, config.getInnerCodePath());
        String code2 = MessagePaths.getValue(message, config.getInnerCode2Path());
        ResponseCode responseCode = new ResponseCode();
        responseCode.setCode((code == null ? "" : code) + (code2 == null ? "" : code2));
        responseCode.setMsg(MessagePaths.getValue(message, config.getInnerMsgPath()));
        responseCode.setResult(getResult(null, code, code2, app));
        return responseCode;
    }

    public static boolean isBatchParser() {
        return CodeLessConfig.current().isBatchParser();
    }

    public static List<Map<String, Object>> getRepeaterData(String message) {
        return MessagePaths.getRecords(message, CodeLessConfig.current().getRepeaterPath());
    }

    /**
     * Whether the record holds, for every match field, the transaction's value of that field.
     */
    public static boolean judgeMatch(Map<String, String> matchParam, Map<String, Object> record, Map<String, String> transaction) {
        if (matchParam == null || matchParam.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, String> entry : matchParam.entrySet()) {
            Object recordValue = record.get(entry.getValue());
            String value = transaction.get(entry.getKey());
            if (recordValue == null || value == null || !value.equals(String.valueOf(recordValue))) {
                return false;
            }
        }
        return true;
    }
}
