// Stand-in for the gateway framework's conversion of business beans into the value maps the
// code-less packer fills templates with.
package kd.ebg.egf.common.codeless;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ObjectToMapUtilT {
    private static final ObjectToMapUtilT INSTANCE = new ObjectToMapUtilT();

    public static ObjectToMapUtilT getInstance() {
        return INSTANCE;
    }

    /**
     * One map a bean: its own and inherited simple fields as text, dates in the pattern.
     */
    public List<Map<String, String>> getMapListCommon(List<?> beans, String datePattern) {
        List<Map<String, String>> maps = new ArrayList<>(beans.size());
        for (Object bean : beans) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                Collections.addAll(fields, type.getDeclaredFields());
            }
            maps.add(BeanValues.toMap(fields.toArray(new Field[0]), datePattern, bean));
        }
        return maps;
    }
}
