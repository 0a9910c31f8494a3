// Stand-in for the gateway framework's conversion of a transaction bean into the value map the
// code-less parser matches answer records against.
package kd.ebg.egf.common.codeless.ParserUtil;

import java.lang.reflect.Field;
import java.util.Map;

import kd.ebg.egf.common.codeless.BeanValues;

public final class ParserToMapUtil {
    private ParserToMapUtil() {
    }

    public static Map<String, String> getCommonMap(Field[] fields, String datePattern, Object bean) {
        return BeanValues.toMap(fields, datePattern, bean);
    }
}
