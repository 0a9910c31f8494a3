/*
 * Spring-managed reader and writer for platform configuration values. On first read, the injected
 * non-bank PropertyConfig beans are processed. Bank configs are processed when registered through
 * registryPropertyConfig and indexed in a static map by bank version ID. Processing gives untyped
 * items a category by keyword and links each item back to its owning config. Reads and writes go
 * through ObjectPropertyService with a key built from the tenant, the owning config's ID and
 * property name, and the item key. Reads fall back to an item's defaults.
 */
package kd.ebg.aqap.common.framework.properties;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Description: 平台配置的读取类，会自动加载各 PropertyConfig 实现的配置
 *
 */

@Component
public final class GlobalPropertyConfig {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(GlobalPropertyConfig.class);

    /**
     * Static, and assigned by each constructed instance.
     */
    static ApplicationContext applicationContext;

    /**
     * Static, so it is shared by every instance; lookups in getPropertyConfigItem only see bank
     * configs that were registered with a bank version ID.
     */
    private static Map<String, List<PropertyConfigItem>> PropertyConfigItemMap = new ConcurrentHashMap<>(16);

    private final List<PropertyConfig> propertyConfigList;

    /**
     * Filled only by registryPropertyConfig.
     */
    private List<PropertyConfig> bankPropertyConfig = Lists.newArrayList(); // 银行配置

    private final BankAcntService bankAcntService;

    private final ObjectPropertyService objectPropertyService;

    public GlobalPropertyConfig(ApplicationContext context, List<PropertyConfig> propertyConfigList,
                                BankAcntService bankAcntService, ObjectPropertyService objectPropertyService) {
        applicationContext = context;
        this.propertyConfigList = propertyConfigList;
        this.bankAcntService = bankAcntService;
        this.objectPropertyService = objectPropertyService;
    }

    public static GlobalPropertyConfig getInstance() {
        return SpringContextUtil.getBean(GlobalPropertyConfig.class);
    }

    /**
     * Set after the first configInit pass so later reads skip the injected configs.
     */
    private boolean init = false;

    public List<PropertyConfig> getPropertyConfigList() {
        return propertyConfigList;
    }

    public List<PropertyConfig> getBankPropertyConfig() {
        return bankPropertyConfig;
    }

    /**
     * Matches the item key ignoring case and returns the first match. It returns null when the
     * bank version was never registered or has no such key.
     */
    public PropertyConfigItem getPropertyConfigItem(String bankVersionID, String configItemKey) {
        // 根据bankVersionID来获取对应银行到的配置列表
        PropertyConfigItem propertyConfigItem = null;
        if (PropertyConfigItemMap.containsKey(bankVersionID)) {
            Optional<PropertyConfigItem> optional = PropertyConfigItemMap.get(bankVersionID).stream()
                    .filter(configItem -> configItem.getKey().equalsIgnoreCase(configItemKey))
                    .findFirst();
            if (optional.isPresent()) {
                propertyConfigItem = optional.get();
            }
        }

        return propertyConfigItem;
    }

    /**
     * Bank configs are skipped here because they arrive through registryPropertyConfig. Other
     * configs are only typed and linked, not added to the version map.
     */
    private void configInit() {
        if (!init) {
            for (PropertyConfig propertyConfig : propertyConfigList) {
                // 过滤掉BankPropertyConfig配置
                if (!BankPropertyConfig.class.isAssignableFrom(propertyConfig.getClass())) {
                    dealPropertyConfig(propertyConfig);
                }
            }
        }
        init = true;
    }


    String[] keys = new String[]{
            ResManager.loadKDString("支付通道", "GlobalPropertyConfig_0", "ebg-aqap-common")
    };

    /**
     * Words for detail and balance queries; a name or description containing one marks the item as
     * a balance/detail parameter.
     */
    String[] keys2 = new String[]{
            ResManager.loadKDString("明细", "GlobalPropertyConfig_1", "ebg-aqap-common"),
            ResManager.loadKDString("余额", "GlobalPropertyConfig_2", "ebg-aqap-common")
    };
    /**
     * Payment, salary, transfer, settlement and similar words; only the item name is checked
     * against these.
     */
    String[] keys3 = new String[]{
            ResManager.loadKDString("对私", "GlobalPropertyConfig_3", "ebg-aqap-common"),
            ResManager.loadKDString("对公", "GlobalPropertyConfig_4", "ebg-aqap-common"),
            ResManager.loadKDString("付款", "GlobalPropertyConfig_5", "ebg-aqap-common"),
            ResManager.loadKDString("支付", "GlobalPropertyConfig_6", "ebg-aqap-common"),
            ResManager.loadKDString("工资", "GlobalPropertyConfig_7", "ebg-aqap-common"),
            ResManager.loadKDString("划拨", "GlobalPropertyConfig_8", "ebg-aqap-common"),
            ResManager.loadKDString("转账", "GlobalPropertyConfig_9", "ebg-aqap-common"),
            ResManager.loadKDString("结算", "GlobalPropertyConfig_10", "ebg-aqap-common"),
            ResManager.loadKDString("账户", "GlobalPropertyConfig_11", "ebg-aqap-common"),
            ResManager.loadKDString("并笔", "GlobalPropertyConfig_12", "ebg-aqap-common"),
            ResManager.loadKDString("积金", "GlobalPropertyConfig_13", "ebg-aqap-common"),
    };

    /**
     * Only items with no type are classified. keys2 is checked first against name or description,
     * then keys3 against the name only. For example, a name containing "余额" becomes
     * BAL_DETAIL_PARAM even if it also contains "付款". Names and keys are both loaded through
     * ResManager, so matching uses the current language.
     */
    private void dealPropertyConfig(PropertyConfig propertyConfig) {
        List<PropertyConfigItem> configItems = propertyConfig.getAllPropertyConfigItems();
        // 针对列表做分类
        configItems.stream().filter(prop -> StringUtils.isEmpty(prop.getType())).forEach(c -> {
            String name = c.getMlName() == null ? c.getName() : c.getMlName().loadKDString();
            for (String item1 : keys2) {
                if (name.contains(item1) || (!StringUtils.isEmpty(c.getDesc()) && c.getDesc().contains(item1))) {
                    c.setType(BankPropertyConfigType.BAL_DETAIL_PARAM.getName());
                    // Returning ends the lambda for this item only; the stream goes on to the next
                    // item.
                    return;
                }
            }
            for (String value : keys3) {
                if (name.contains(value)) {
                    c.setType(BankPropertyConfigType.PAY_BIZ_PARAM.getName());
                    return;
                }
            }
        });

        for (PropertyConfigItem item : configItems) {
            // checkConfigItem and getKey need this back-link; an item never processed here fails
            // in checkConfigItem.
            item.set_propertyConfig(propertyConfig);
        }
        if (propertyConfig instanceof BankPropertyConfig) {
            BankPropertyConfig bankPropertyConfig = (BankPropertyConfig) propertyConfig;
            String bankVersionID = bankPropertyConfig.getBankVersionID();
            if (StringUtils.isNotEmpty(bankVersionID)) {
                // putIfAbsent keeps the first list, so a second registration for the same bank
                // version is linked but never indexed.
                PropertyConfigItemMap.putIfAbsent(bankVersionID, configItems);
            } else {
                logger.info(bankPropertyConfig.getClass().getName() + "，没有维护bankVersionID");
            }
        }
    }

    /**
     * Throws NullPointerException for a null item and IllegalStateException for an item not yet
     * linked to its config.
     */
    private void checkConfigItem(PropertyConfigItem configItem) {
        Preconditions.checkNotNull(configItem, ResManager.loadKDString("传入的配置项不能为空。",
                "GlobalPropertyConfig_14", "ebg-aqap-common"));
        // Falls back to the plain name if mlName is unset, so the owning-config check can
        // report.
        String name = configItem.getMlName() == null ? configItem.getName() : configItem.getMlName().getDescription();
        Preconditions.checkState(Objects.nonNull(configItem.get_propertyConfig()),
                String.format(ResManager.loadKDString("传入的配置项[%s]，propertyConfig为空，无法查询配置项的值。",
                        "GlobalPropertyConfig_17", "ebg-aqap-common"), name));
    }

    /**
     * 按配置项生成查询属性值的 key
     */
    private ObjectPropertiesKey getKey(PropertyConfigItem configItem) {
        // Builds the storage key from the tenant, the owning config's ID and property name, and
        // the item key.
        checkConfigItem(configItem);
        String customID = RequestContext.get().getTenantId();
        String objectID = configItem.get_propertyConfig().getPropertyConfigID();
        // "NAN" configs have no single object, so reading them without an object ID throws
        // IllegalArgumentException.
        Preconditions.checkArgument(!"NAN".equalsIgnoreCase(objectID),
                ResManager.loadKDString("该配置需要传入 objectID。",
                        "GlobalPropertyConfig_16", "ebg-aqap-common"));
        String objectName = configItem.get_propertyConfig().getPropertyName().name();
        // For "common_business", receipt-upload items are stored under "receipt" and all other
        // items under "ebg".
        if ("common_business".equalsIgnoreCase(objectID)) { // 公共参数按配置项类型区分 objectName
            if (BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getType().equals(configItem.getType())) {
                objectName = "receipt";
            } else {
                objectName = "ebg";
            }
        }
        String attrKey = configItem.getKey();
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setAttrKey(attrKey);
        key.setCustomID(customID);
        key.setObjectID(objectID);
        key.setObjectName(objectName);
        return key;
    }

    /**
     * The caller's object ID is used as is, without the "NAN" check or the common_business split.
     */
    private ObjectPropertiesKey getKey(PropertyConfigItem configItem, String objectID) {
        checkConfigItem(configItem);
        String customID = RequestContext.get().getTenantId();
        String objectName = configItem.get_propertyConfig().getPropertyName().name();
        String attrKey = configItem.getKey();
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setAttrKey(attrKey);
        key.setCustomID(customID);
        key.setObjectID(objectID);
        key.setObjectName(objectName);
        return key;
    }

    /**
     * Never returns null. Service errors are logged and treated as empty, empty falls back to the
     * item's defaults, and missing defaults become an empty list.
     */
    public List<String> getConfigValues(PropertyConfigItem configItem) {
        configInit();
        List<String> result = null;
        try {
            result = objectPropertyService.getPropertyValues(getKey(configItem));
        } catch (Exception e) {
            logger.error("获取配置项[" + configItem.getName() + "]出错，将使用默认值", e);
        }
        if (Objects.isNull(result) || result.isEmpty()) {
            result = configItem.getDefaultValues();
        }
        if (Objects.isNull(result)) {
            result = Collections.EMPTY_LIST;
        }
        return result;
    }

    public void setConfigValue(PropertyConfigItem configValue, String value) {
        objectPropertyService.setPropertyValue(getKey(configValue), value, configValue.getDesc());
    }

    public void setConfigValues(PropertyConfigItem configValues, List<String> values) {
        objectPropertyService.setPropertyValues(getKey(configValues), values, configValues.getDesc());
    }

    /**
     * Returns the first stored value, or "" when there is none.
     */
    public String getConfigValue(PropertyConfigItem configItem) {
        List<String> result = getConfigValues(configItem);
        return result.isEmpty() ? "" : result.get(0);
    }

    /**
     * Unlike the overload above, exceptions propagate. Null defaults can be returned as null,
     * which getConfigValue(item, objectID) handles.
     */
    public List<String> getConfigValues(PropertyConfigItem configItem, String objectID) {
        configInit();
        List<String> result = null;
        result = objectPropertyService.getPropertyValues(getKey(configItem, objectID));
        if (result.isEmpty()) {
            result = configItem.getDefaultValues();
        }
        return result;
    }

    public String getConfigValue(PropertyConfigItem configItem, String objectID) {
        List<String> result = getConfigValues(configItem, objectID);
        return result == null ? "" : result.isEmpty() ? "" : result.get(0);
    }

    /**
     * Only a case-insensitive "true" gives true; an empty value gives false.
     */
    public boolean getConfigValueAsBoolean(PropertyConfigItem configItem) {
        return Boolean.parseBoolean(getConfigValue(configItem));
    }

    /**
     * Synchronized so concurrent registrations do not interleave list appends and map updates.
     * Processing happens immediately, independent of the init flag.
     */
    public synchronized void registryPropertyConfig(PropertyConfig propertyConfig) {
        bankPropertyConfig.add(propertyConfig);
        dealPropertyConfig(propertyConfig);

    }

}
