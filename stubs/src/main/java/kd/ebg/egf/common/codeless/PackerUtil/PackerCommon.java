// Stand-in for the gateway framework's code-less packer: fills the interface's message template
// with the data rows and parameters (see CodeLessConfig).
package kd.ebg.egf.common.codeless.PackerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.codeless.CodeLessConfig;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.model.codeless.CodeLess;

public final class PackerCommon {
    private static final Pattern ROWS = Pattern.compile("\\$\\{#rows}(.*?)\\$\\{/rows}", Pattern.DOTALL);
    private static final Pattern VALUE = Pattern.compile("\\$\\{([^}#/]+)}");

    private PackerCommon() {
    }

    /**
     * Packs with the template of the current bank version for that struct, interface and app.
     */
    public static String packerCommonByApp(List<Map<String, String>> dataList, Map<String, String> params,
                                           String structId, String interfaceCode, String app) {
        CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCodeAndApp(
                EBContext.getContext().getBankVersionID(), interfaceCode, structId, app);
        return packerCommonByCodeless(dataList, params, codeLess);
    }

    public static String packerCommonByCodeless(List<Map<String, String>> dataList, Map<String, String> params,
                                                CodeLess codeLess) {
        String template = CodeLessConfig.of(codeLess).getRequestTemplate();
        if (template == null || template.isEmpty()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("低代码配置缺少请求报文模板。", "PackerCommon_0", "ebg-egf-common", new Object[0]));
        }
        boolean xml = template.trim().startsWith("<");
        StringBuffer out = new StringBuffer();
        Matcher rows = ROWS.matcher(template);
        while (rows.find()) {
            StringBuilder repeated = new StringBuilder();
            for (Map<String, String> row : dataList) {
                repeated.append(fill(rows.group(1), values(row, params), xml));
            }
            rows.appendReplacement(out, Matcher.quoteReplacement(repeated.toString()));
        }
        rows.appendTail(out);
        Map<String, String> first = dataList == null || dataList.isEmpty() ? null : dataList.get(0);
        return fill(out.toString(), values(first, params), xml);
    }

    private static Map<String, String> values(Map<String, String> row, Map<String, String> params) {
        Map<String, String> values = new HashMap<>();
        if (row != null) {
            values.putAll(row);
        }
        if (params != null) {
            values.putAll(params);
        }
        return values;
    }

    private static String fill(String text, Map<String, String> values, boolean xml) {
        StringBuffer out = new StringBuffer();
        Matcher matcher = VALUE.matcher(text);
        while (matcher.find()) {
            String value = values.get(matcher.group(1).trim());
            matcher.appendReplacement(out, Matcher.quoteReplacement(escape(value == null ? "" : value, xml)));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String escape(String value, boolean xml) {
        if (xml) {
            return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }
}
