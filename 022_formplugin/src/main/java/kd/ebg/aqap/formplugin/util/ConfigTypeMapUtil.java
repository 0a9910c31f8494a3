package kd.ebg.aqap.formplugin.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kd.ebg.egf.common.framework.meta.MetaDataConfigType;

/**
 * Orders the groups of the bank login configuration screen.
 */
public class ConfigTypeMapUtil {

    /**
     * The group names of the map: "default" first, then the known groups in their declared order,
     * then any other group by name.
     */
    public static List<String> sort(Map<String, ?> map) {
        List<String> result = new ArrayList<>(map.size());
        // A copy of the keys, so the map is left unchanged. The TreeSet puts the leftover groups
        // in name order, and a null key would throw.
        TreeSet<String> rest = new TreeSet<>(map.keySet());
        if (rest.remove("default")) {
            result.add("default");
        }
        // For keys {zeta, default, alpha} plus known groups, the order is default, the known
        // groups in declared order, then alpha, zeta.
        for (MetaDataConfigType type : MetaDataConfigType.values()) {
            if (rest.remove(type.getName())) {
                result.add(type.getName());
            }
        }
        result.addAll(rest);
        return result;
    }
}
