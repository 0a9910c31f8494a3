/*
 * Helpers for bank-side current-and-fixed data: a fixed table that turns a term in months into the
 * bank's term code, and a strided search over a flat array of file fields.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.utils;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.utils.string.StringUtils;

public class PriCafUtil {
    /**
     * Filled once, in the static block, with six entries keyed by month counts written as strings.
     */
    private static Map<String, String> termMap;

    static {
        termMap = new HashMap<>(6);
        termMap.put("3", "M003");
        termMap.put("6", "M006");
        termMap.put("12","Y001");
        termMap.put("24", "Y002");
        termMap.put("36", "Y003");
        termMap.put("60", "Y005");
    }

    public static String convert2BankSaveTerm(String bizSaveTerm) {
        // Unknown, empty or null terms yield "nil"; for example "12" gives "Y001" and "9" gives
        // "nil".
        return StringUtils.isEmpty(termMap.get(bizSaveTerm)) ? "nil" : termMap.get(bizSaveTerm);
    }

    /**
     * 从start下标开始每隔pace取值与指定值做比对
     *
     * @return 匹配项所在记录的起始下标（匹配下标减去start），未找到返回-1
     */
    public static int indexOf(String[] target, int pace, int start, String val) {

        // Only the indices start, start+pace, start+2·pace and so on are checked, so pace must be
        // positive and those elements non-null. The first trimmed, case-insensitive match wins.
        for (int i = start; i < target.length; i += pace) {
            //取对应项
            if (target[i].trim().equalsIgnoreCase(val)) {
                return i - start;
            }
        }
        return -1;
    }
}
