/*
 * Evaluates one routing condition against a PayPriority. match reads the named property by
 * reflection and picks an operator. The comparison operators compare both sides as BigDecimal when
 * both parse, and otherwise compare the text ignoring case. Any other operator text is handed to
 * RouteMatchType. A missing property or a null property value never matches.
 */
package kd.ebg.aqap.business.payment.priority;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import kd.ebg.aqap.common.framework.route.RouteMatchType;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * One condition of a payment routing rule: a feature of the payment (a property of
 * PayPriority, e.g. amount, currency, subBizType, useCn, individual), a comparison and a value.
 * Comparisons are =, !=, >, >=, <, <= (numbers compared as numbers) or a route match type such
 * as contains, startWith, endWith.
 */
public class PayRuleInfo {
    private String key;
    private String condition;
    private String value;

    public PayRuleInfo(String key, String condition, String value) {
        this.key = key;
        this.condition = condition;
        this.value = value;
    }

    public boolean match(PayPriority payPriority) {
        String actual = readValue(payPriority);
        if (actual == null) {
            return false;
        }
        // A null condition means equality; "==" and "<>" are accepted as aliases of "=" and "!=".
        String op = condition == null ? "=" : condition.trim();
        switch (op) {
            case "=":
            case "==":
                return compare(actual) == 0;
            case "!=":
            case "<>":
                return compare(actual) != 0;
            case ">":
                return compare(actual) > 0;
            case ">=":
                return compare(actual) >= 0;
            case "<":
                return compare(actual) < 0;
            case "<=":
                return compare(actual) <= 0;
            default:
                // The rule's value is passed first and the payment's value second.
                return RouteMatchType.getMatchType(op).match(value, actual);
        }
    }

    /**
     * Example: actual "100.00" against value "100" parses on both sides and compares as equal, so
     * "=" matches. Actual "CNY" against "cny" fails parsing, falls back to text, and gives 0. A
     * null rule value is treated as "", which never parses, so it always compares as text.
     */
    private int compare(String actual) {
        String expected = value == null ? "" : value.trim();
        try {
            return new BigDecimal(actual.trim()).compareTo(new BigDecimal(expected));
        } catch (NumberFormatException e) {
            return actual.trim().equalsIgnoreCase(expected) ? 0 : actual.trim().compareToIgnoreCase(expected);
        }
    }

    /**
     * The key is matched against declared field names, ignoring case and surrounding spaces. The
     * object's own class is searched first, then each superclass, so a subclass field hides a
     * same-named field above it. A blank key, no matching field, a null value or an access failure
     * all give null.
     */
    private String readValue(PayPriority payPriority) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        for (Class<?> type = payPriority.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(key.trim())) {
                    try {
                        field.setAccessible(true);
                        Object fieldValue = field.get(payPriority);
                        if (fieldValue instanceof BigDecimal) {
                            // toPlainString turns 1E+3 into "1000", so numbers are compared
                            // without exponent notation.
                            return ((BigDecimal) fieldValue).toPlainString();
                        }
                        return fieldValue == null ? null : String.valueOf(fieldValue);
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    public String getCondition() {
        return condition;
    }

    public String getValue() {
        return value;
    }
}
