package kd.ebg.aqap.common.framework.utils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Builds a detail's unique key by its bank's uniqueness rule: the values of the rule's fields,
 * read from the detail itself or else from the bank's own fields in its JSON map, joined by "|".
 * The detail also gets the rule's version, so keys built by another rule can be told apart.
 */
public class DetailUniqueUtils {

    private static final DetailUniqueUtils INSTANCE = new DetailUniqueUtils();

    public static DetailUniqueUtils getInstance() {
        return INSTANCE;
    }

    public void buildDetailUniqueSeq(List<DetailInfo> detailInfos) {
        for (DetailInfo detailInfo : detailInfos) {
            buildDetailUniqueSeq(detailInfo);
        }
    }

    /**
     * Leaves the detail unchanged when its bank has no uniqueness rule.
     */
    public void buildDetailUniqueSeq(DetailInfo detailInfo) {
        String bankVersionID = detailInfo.getBankVersionID();
        BankMetaDataCollector collector = BankBundleManager.getInstance().getBankMetaDataCollectorImpl(bankVersionID);
        // A bank version without a collector is treated like one without a rule.
        Map<String, String> rule = collector == null ? null : collector.getDetailUniqueRule();
        if (rule == null || rule.isEmpty()) {
            return;
        }
        // An empty JSON map gives an empty object, so every lookup in it finds nothing.
        JSONObject json = StringUtils.isEmpty(detailInfo.getJsonMap()) ? new JSONObject() : JSONObject.parseObject(detailInfo.getJsonMap());
        StringBuilder sb = new StringBuilder();
        // Parts follow the rule map's iteration order, so a rule must keep its order for keys to
        // stay comparable. A value missing from both the detail and the JSON becomes empty, so
        // rule fields a, b, c with b missing give "A||C".
        for (String key : rule.keySet()) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            // A non-null field on the detail wins over the JSON entry of the same name; a field
            // holding null falls through to the JSON.
            Object value = fieldValue(detailInfo, key);
            if (value == null) {
                value = json.get(key);
            }
            sb.append(value == null ? "" : String.valueOf(value).trim());
        }
        detailInfo.setUniqueSeq(sb.toString());
        BankVersion bankVersion = BankBundleManager.getInstance().getBankVersionInfo(bankVersionID);
        // Without bank version info the key is still set, but the unique version is left as it
        // was.
        if (bankVersion != null) {
            detailInfo.setUniqueVersion(bankVersion.getDetailUniqueVersion());
        }
    }

    /**
     * Searches the class and then its superclasses, stopping before Object. A name declared
     * nowhere gives null, as does a field that cannot be read.
     */
    private Object fieldValue(DetailInfo detailInfo, String name) {
        for (Class<?> c = detailInfo.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(detailInfo);
            } catch (NoSuchFieldException e) {
                // not declared here, look in the super class
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
