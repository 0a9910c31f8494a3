/*
 * Copies one configuration item of a bank version into a plain carrier for screens and clients;
 * the static of reads every field from PropertyConfigItem, including the multi-language name, the
 * choice names and the show condition. InfoService keeps only the items marked as account items,
 * and it looks up shown names through key and the parallel choice lists.
 */
package kd.ebg.aqap.business.other.info;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

/**
 * What a screen or a client needs of one configuration item: key, name, type, choices and
 * defaults.
 */
public class PropertyConfigItemInfo {
    /**
     * When a stored value is turned into its shown name, this key is matched, ignoring case,
     * against the key the caller asks about.
     */
    private String key;
    private String name;
    private MultiLangEnumBridge mlName;
    private String type;
    /**
     * These are the choice values; the name of the value at index i is at index i of
     * mlSourceNames, which is tried first, or of sourceNames, and a value with no name at its
     * index is shown as itself.
     */
    private List<String> sourceValues;
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<String> sourceNames;
    private List<String> defaultValues;
    private ShowByFieldAndVal showByFieldAndVal;

    /**
     * Every field is set from the item, so no field keeps its default; the lists are stored as the
     * item's getters return them.
     */
    public static PropertyConfigItemInfo of(PropertyConfigItem item) {
        PropertyConfigItemInfo info = new PropertyConfigItemInfo();
        info.setKey(item.getKey());
        info.setName(item.getName());
        info.setMlName(item.getMlName());
        info.setType(item.getType());
        info.setSourceValues(item.getSourceValues());
        info.setMlSourceNames(item.getMlSourceNames());
        info.setSourceNames(item.getSourceNames());
        info.setDefaultValues(item.getDefaultValues());
        info.setShowByFieldAndVal(item.getShowByFieldAndVal());
        return info;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MultiLangEnumBridge getMlName() {
        return mlName;
    }

    public void setMlName(MultiLangEnumBridge mlName) {
        this.mlName = mlName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public void setSourceValues(List<String> sourceValues) {
        this.sourceValues = sourceValues;
    }

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public void setMlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
        this.mlSourceNames = mlSourceNames;
    }

    public List<String> getSourceNames() {
        return sourceNames;
    }

    public void setSourceNames(List<String> sourceNames) {
        this.sourceNames = sourceNames;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<String> defaultValues) {
        this.defaultValues = defaultValues;
    }

    public ShowByFieldAndVal getShowByFieldAndVal() {
        return showByFieldAndVal;
    }

    public void setShowByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
        this.showByFieldAndVal = showByFieldAndVal;
    }
}
