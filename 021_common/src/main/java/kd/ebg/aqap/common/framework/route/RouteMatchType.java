/*
 * Defines four ways to test a string against a configured route value. Each type has a code name,
 * a localized label and a lambda that performs the test. match delegates to the lambda, and
 * getMatchType resolves a type from any of the three names.
 */
package kd.ebg.aqap.common.framework.route;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StrUtil;

public enum RouteMatchType {

    /**
     * Every lambda returns false unless both arguments pass StrUtil.isNotBlank. matchValue is the
     * configured value and toMatchedStr is the tested string, so START_WITH.match("62", "6222") is
     * true while START_WITH.match("6222", "62") is false.
     */
    EQUALS("equals", new MultiLangEnumBridge("相等", "RouteMatchType_0", "ebg-aqap-common"),
            (matchValue, toMatchedStr) -> StrUtil.isNotBlank(matchValue) && StrUtil.isNotBlank(toMatchedStr)
                    && matchValue.equals(toMatchedStr)),
    START_WITH("startWith", new MultiLangEnumBridge("前缀", "RouteMatchType_1", "ebg-aqap-common"),
            (matchValue, toMatchedStr) -> StrUtil.isNotBlank(matchValue) && StrUtil.isNotBlank(toMatchedStr)
                    && toMatchedStr.startsWith(matchValue)),
    END_WITH("endWith", new MultiLangEnumBridge("后缀", "RouteMatchType_2", "ebg-aqap-common"),
            (matchValue, toMatchedStr) -> StrUtil.isNotBlank(matchValue) && StrUtil.isNotBlank(toMatchedStr)
                    && toMatchedStr.endsWith(matchValue)),
    CONTAINS("contains", new MultiLangEnumBridge("包含", "RouteMatchType_3", "ebg-aqap-common"),
            (matchValue, toMatchedStr) -> StrUtil.isNotBlank(matchValue) && StrUtil.isNotBlank(toMatchedStr)
                    && toMatchedStr.contains(matchValue));

    /**
     * Signature shared by the lambdas: the first argument is the pattern and the second is the
     * string examined.
     */
    @FunctionalInterface
    interface RouteMatch {
        boolean match(String matchValue, String toMatchedStr);
    }

    private RouteMatch match;
    private String matchTypeName;
    private MultiLangEnumBridge matchTypeNameCN;

    RouteMatchType(String matchTypeName, MultiLangEnumBridge matchTypeNameCN, RouteMatch match) {
        this.matchTypeNameCN = matchTypeNameCN;
        this.matchTypeName = matchTypeName;
        this.match = match;
    }

    public boolean match(String matchValue, String toMatchedStr) {
        return match.match(matchValue, toMatchedStr);
    }

    public String getMatchTypeName() {
        return matchTypeName;
    }

    public String getMatchTypeNameCN() {
        return matchTypeNameCN.loadKDString();
    }

    /**
     * Compares case-insensitively against the code name, the localized label and the constant
     * name, and returns the first type in declaration order that fits. For example, "STARTWITH"
     * resolves through the code name.
     */
    public static RouteMatchType getMatchType(String matchTypeName) {
        for (RouteMatchType type : RouteMatchType.values()) {
            if (type.getMatchTypeName().equalsIgnoreCase(matchTypeName) || type.getMatchTypeNameCN().equalsIgnoreCase(matchTypeName) || type.name().equalsIgnoreCase(matchTypeName)) {
                return type;
            }
        }
        // When nothing matches, including a null name, which equalsIgnoreCase never equals, the
        // method throws a NullPointerException carrying the localized message.
        throw new NullPointerException(String.format(ResManager.loadKDString("不支持的路由匹配类型 : %s。", "RouteMatchType_5", "ebg-aqap-common", new Object[0]), matchTypeName));
    }
}
