/*
 * Maps the three credit query sub-business types to codeless type names through one eager
 * singleton, reading a static map that is filled once when the class loads.
 */
package kd.ebg.aqap.business.credit.queryCredit;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.codeless.ITypeConvert;

public class QueryCreditTypeUtil implements ITypeConvert {
    private static final Map<String, String> TypeMap = new HashMap<>();

    public final static QueryCreditTypeUtil INSTANCE = new QueryCreditTypeUtil();

    static {
        TypeMap.put(CreditConstants.CREDIT_INFO, "queryCredit_info");
        TypeMap.put(CreditConstants.CREDIT_HOLD, "queryCredit_hold");
        TypeMap.put(CreditConstants.CREDIT_REPLY, "queryCredit_reply");
    }

    private QueryCreditTypeUtil() {

    }

    @Override
    public String convertCodelessType(String type) {
        // A type with no entry, such as any of the operation names, returns null.
        return TypeMap.get(type);
    }
}
