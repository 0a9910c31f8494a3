/*
 * Builds a receipt number for a bank transaction by filling a per-bank-version template with
 * values from the transaction's detail JSON. The two getDetailJson methods turn bank data (an XML
 * element, or delimited text paired with field names) into that JSON. getReceiptNo loads the rule
 * map from the distributed cache, or builds it with getMatchRule from the bank's default rule plus
 * an optional "define" record and its parameter rows. It then swaps each rule entry's detail-field
 * name for the actual value and joins the values in template order.
 */
package kd.ebg.aqap.common.framework.match;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class MatchRule {

    /**
     * The rule header entity and its fields; "id" links a rule to its parameter rows and
     * "match_rule" holds the dash-separated template.
     */
    private final static String entity = "receipt_bd_match_rule";

    private final static String properties
            = "id,number,name,match_rule,bank_version";

    /**
     * Parameter rows point to their rule through ref_id; "number" is the template token and
     * "detail_param" the detail JSON key it reads.
     */
    private final static String match_param_entity = "receipt_bd_match_param";

    private final static String match_param_properties
            = "number,name,detail_param,receipt_param,ref_id";


    private static MatchRule instance;

    /**
     * Lazily created singleton; the method is synchronized so concurrent first calls share one
     * instance.
     */
    public static synchronized MatchRule getInstance() {
        if (instance == null) {
            instance = new MatchRule();
        }
        return instance;

    }

    /**
     * Maps each child's name to its trimmed text. getChildTextTrim looks a child up by name, so
     * repeated child names all yield the first such child's text. A null element gives the JSON of
     * an empty map.
     */
    public String getDetailJsonWithStructuredData(Element element) {
        Map<String, String> jsonMap = new HashMap<>(16);
        if (element != null) {
            List children = element.getChildren();
            for (int i = 0; i < children.size(); i++) {
                Element node = (Element) children.get(i);
                jsonMap.put(node.getName(), element.getChildTextTrim(node.getName()));
            }
        }
        return JsonUtil.toJson(jsonMap);
    }


    // 银行返回的非结构化数据实现KEY-VALUE返回数据格式
    public String getDetailJsonWithNonStructuredData(String base, String content, String spliter) {
        // Field names in base are paired with values in content by position. If content splits
        // into fewer items than base, the fields without a value are left out.
        Map<String, String> jsonMap = new HashMap<>(16);
        if (StringUtils.isNotEmpty(base) && StringUtils.isNotEmpty(content)) {
            String[] BaseAttr = StringUtils.split(base, spliter);
            String[] items = StringUtils.split(content, spliter);
            for (int i = 0; i < BaseAttr.length && i < items.length; i++) {
                jsonMap.put(BaseAttr[i], items[i]);
            }
        }
        return JsonUtil.toJson(jsonMap);
    }


    /**
     * In the rule map, each template token is mapped to the detail JSON key that supplies its
     * value. Example: a template "accNo-oppAccNo-serialNo" with oppAccNo mapped to a key absent
     * from jsonStr and serialNo mapped to "seq":"9" gives "<accNo>-e-9".
     */
    public String getReceiptNo(String accNo, String transDate, String jsonStr) {
        //先从缓存获取，缓存过期了再从bank_meta获取
        Map<String, String> matchRuleMap;
        String bankVersionId = EBContext.getContext().getBankVersionID();
        try {
            // Rules are cached per bank version for five minutes. Any cache or parse failure falls
            // back to a fresh load, so a cache outage only costs a database read.
            String cacheRuleKey = String.format("%s_match_rule", bankVersionId);
            String matchRuleMapJsonStr = CosmicCache.get(cacheRuleKey);
            if (StringUtils.isNotEmpty(matchRuleMapJsonStr)) {
                matchRuleMap = (Map) JsonUtil.fromJson(matchRuleMapJsonStr, Map.class);
            } else {
                matchRuleMap = getMatchRule(bankVersionId);
                // putIfAbsent keeps an entry another node may have written in the meantime.
                CosmicCache.putIfAbsentWithExpire(cacheRuleKey, JsonUtil.toJson(matchRuleMap), 5, TimeUnit.MINUTES);
            }
        } catch (Exception e) {
            matchRuleMap = getMatchRule(bankVersionId);
        }
        Map<String, Object> jsonMap;
        jsonMap = (Map) JsonUtil.fromJson(jsonStr, Map.class);

        // Values are overwritten in place. accNo and transDate come from the arguments rather than
        // the JSON, baseMatchRule is the template itself, and an unmatched detail key becomes the
        // placeholder "e".
        for (Map.Entry<String, String> entry : matchRuleMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("accNo")) {
                matchRuleMap.put(entry.getKey(), accNo);
                continue;
            }
            if (entry.getKey().equalsIgnoreCase("transDate")) {
                matchRuleMap.put(entry.getKey(), transDate);
                continue;
            }
            if (entry.getKey().equalsIgnoreCase("baseMatchRule")) {
                continue;
            }
            if (jsonMap.containsKey(entry.getValue())) {
                matchRuleMap.put(entry.getKey(), jsonMap.get(entry.getValue()).toString());
            } else {
                matchRuleMap.put(entry.getKey(), "e");
            }
        }
        String receiptNo = "";
        String baseMatchRule = matchRuleMap.get("baseMatchRule");
        if (StringUtils.isNotEmpty(baseMatchRule)) {
            StringBuilder sb = new StringBuilder();
            // A token with no entry in the rule map also becomes "e", so the part count always
            // equals the token count.
            String[] baseMatchRules = baseMatchRule.split("-");
            for (String item : baseMatchRules) {
                String value = matchRuleMap.get(item);
                if (StringUtils.isEmpty(value)) {
                    value = "e";
                }
                sb.append(value).append('-');
            }
            receiptNo = sb.toString();
            // Drops the trailing '-' added after the last part.
            receiptNo = receiptNo.substring(0, receiptNo.length() - 1);
        }
        // The result is capped at 255 characters.
        if (receiptNo.length() > 255) {
            receiptNo = receiptNo.substring(0, 255);
        }
        return receiptNo;
    }


    /**
     * Starts from the "default" entry of the bank's detail-number rule. A "define" record with
     * trans_type 0 is preferred, and a "define" record of any type is used next. When found, its
     * template replaces the built-in one and its parameter rows add or override token mappings.
     */
    private Map<String, String> getMatchRule(String bankVersion) {
        BankMetaDataCollector impl = BankBundleManager.getInstance().getBankMetaDataCollectorImpl(bankVersion);
        Map<String, String> matchRuleMap = (Map) impl.getDetailNoRule().get("default");
        String baseMatchRule = "accNo-oppAccNo-transDate-Amount-cdFlag-serialNo";
        QFilter filter = QFilter.of("bank_version=? and number=? and trans_type=?",
                new Object[]{bankVersion, "define", "0"});
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(entity, properties, filter.toArray());
        if (dynamicObject == null) {
            filter = QFilter.of("bank_version=? and number=?", new Object[]{bankVersion, "define"});
            dynamicObject = BusinessDataServiceHelper.loadSingle(entity, properties, filter.toArray());
        }
        if (dynamicObject != null) {
            // 自定义key获取
            String refId = dynamicObject.getString("id");
            baseMatchRule = dynamicObject.getString("match_rule");
            filter = QFilter.of("ref_id = ?", new Object[]{refId});
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(match_param_entity, match_param_properties, filter.toArray());
            if (dynamicObjects != null && !dynamicObjects.isEmpty()) {
                for (int i = 0; i < dynamicObjects.size(); i++) {
                    String matchParam = ((DynamicObject) dynamicObjects.get(i)).getString("number");
                    String detailParam = ((DynamicObject) dynamicObjects.get(i)).getString("detail_param");
                    // A parameter row whose number matches an existing default key overrides that
                    // key's mapping.
                    matchRuleMap.put(matchParam, detailParam);
                }
            }
        }
        // The template is stored under the reserved key baseMatchRule, which getReceiptNo reads
        // back and skips when substituting values.
        matchRuleMap.put("baseMatchRule", baseMatchRule);
        return matchRuleMap;
    }

}
