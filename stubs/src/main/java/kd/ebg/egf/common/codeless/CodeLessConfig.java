// Stand-in for the gateway framework's code-less definition of one bank interface, as stored in the
// host ORM's entity "aqap_codeless" (bank_version_id, interface_code, struct_id, app, and):
//   request_template   the message, with ${name} for a value and ${#rows}...${/rows} around the part
//                      repeated for each data row (XML or JSON; values are escaped for the format)
//   response_code_path, response_msg_path             outer answer code and message
//   outer_result_map, inner_result_map                JSON {code: SUCCESS|FAIL|UNKNOWN|ERROR|
//                                                     SUBMITED|MIDDLE}, "*" for any other code
//   inner_code_path, inner_code2_path, inner_msg_path inner (per transaction) code and message
//   batch_parser       "1"/"true" when the answer holds one record per transaction
//   repeater_path      path of the repeated records
//   need_param, match_param, need_param_path, params  JSON objects, json_map_param a JSON array
//   cd_setter, cur_setter, credit_type, debit_type    the debit/credit and currency strategies
// Paths are element names from the root separated by "/" (XML) or keys separated by "." (JSON).
package kd.ebg.egf.common.codeless;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.codeless.CodeLess;

public class CodeLessConfig {
    private static final Map<CodeLess, CodeLessConfig> CONFIGS = Collections.synchronizedMap(new WeakHashMap<>());

    private String requestTemplate;
    private String responseCodePath;
    private String responseMsgPath;
    private Map<String, String> outerResultMap;
    private Map<String, String> innerResultMap;
    private String innerCodePath;
    private String innerCode2Path;
    private String innerMsgPath;
    private boolean batchParser;
    private String repeaterPath;
    private Map<String, String> needParam;
    private Map<String, String> matchParam;
    private Map<String, String> needParamPath;
    private Map<String, String> params;
    private List<String> jsonMapParam;

    /**
     * Reads a stored definition, returns its CodeLess bean and keeps the rest beside it.
     */
    public static CodeLess fromRow(DynamicObject row) {
        CodeLess codeLess = new CodeLess();
        codeLess.setCdSetter(row.getString("cd_setter"));
        codeLess.setCurSetter(row.getString("cur_setter"));
        codeLess.setCreditType(row.getString("credit_type"));
        codeLess.setDebitType(row.getString("debit_type"));
        CodeLessConfig config = new CodeLessConfig();
        config.requestTemplate = row.getString("request_template");
        config.responseCodePath = row.getString("response_code_path");
        config.responseMsgPath = row.getString("response_msg_path");
        config.outerResultMap = map(row, "outer_result_map");
        config.innerResultMap = map(row, "inner_result_map");
        config.innerCodePath = row.getString("inner_code_path");
        config.innerCode2Path = row.getString("inner_code2_path");
        config.innerMsgPath = row.getString("inner_msg_path");
        String batch = row.getString("batch_parser");
        config.batchParser = "1".equals(batch) || "true".equalsIgnoreCase(batch);
        config.repeaterPath = row.getString("repeater_path");
        config.needParam = map(row, "need_param");
        config.matchParam = map(row, "match_param");
        config.needParamPath = map(row, "need_param_path");
        config.params = map(row, "params");
        config.jsonMapParam = list(row, "json_map_param");
        CONFIGS.put(codeLess, config);
        return codeLess;
    }

    /**
     * The definition of the code-less interface of the current request.
     */
    public static CodeLessConfig current() {
        EBContext context = EBContext.getContext();
        return of(context == null ? null : context.getCodeLess());
    }

    public static CodeLessConfig of(CodeLess codeLess) {
        CodeLessConfig config = codeLess == null ? null : CONFIGS.get(codeLess);
        if (config == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("当前请求没有低代码配置。", "CodeLessConfig_0", "ebg-egf-common", new Object[0]));
        }
        return config;
    }

    private static Map<String, String> map(DynamicObject row, String field) {
        Map<String, String> result = new LinkedHashMap<>();
        String json = row.getString(field);
        if (json != null && !json.trim().isEmpty()) {
            JSONObject object = JSON.parseObject(json);
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                result.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        return result;
    }

    private static List<String> list(DynamicObject row, String field) {
        List<String> result = new ArrayList<>();
        String json = row.getString(field);
        if (json != null && !json.trim().isEmpty()) {
            JSONArray array = JSON.parseArray(json);
            for (Object item : array) {
                result.add(String.valueOf(item));
            }
        }
        return result;
    }

    public String getRequestTemplate() {
        return requestTemplate;
    }

    public String getResponseCodePath() {
        return responseCodePath;
    }

    public String getResponseMsgPath() {
        return responseMsgPath;
    }

    public Map<String, String> getOuterResultMap() {
        return outerResultMap;
    }

    public Map<String, String> getInnerResultMap() {
        return innerResultMap;
    }

    public String getInnerCodePath() {
        return innerCodePath;
    }

    public String getInnerCode2Path() {
        return innerCode2Path;
    }

    public String getInnerMsgPath() {
        return innerMsgPath;
    }

    public boolean isBatchParser() {
        return batchParser;
    }

    public String getRepeaterPath() {
        return repeaterPath;
    }

    public Map<String, String> getNeedParam() {
        return needParam;
    }

    public Map<String, String> getMatchParam() {
        return matchParam;
    }

    public Map<String, String> getNeedParamPath() {
        return needParamPath;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public List<String> getJsonMapParam() {
        return jsonMapParam;
    }
}
