/*
 * Describes one configuration item: its key, display texts, offered options, defaults, input rules
 * and checks. It reads or writes its current value by passing itself to the GlobalPropertyConfig
 * singleton. Items are assembled with the nested builder and are tied to their owning
 * configuration later through set_propertyConfig; type may also be set after building. Display
 * texts come in two forms: a plain string wins when it is set, otherwise the multilingual bridges
 * are resolved each time a getter is called.
 */
package kd.ebg.aqap.common.framework.properties;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

/**
 * One configuration item: its key, names, options and defaults, and the configuration it belongs
 * to. Its current value is read through GlobalPropertyConfig.
 */
public class PropertyConfigItem {

    private String key;
    private String name;
    private String desc;
    private MultiLangEnumBridge mlName;
    /**
     * The description is a list so it can be built from several resource texts. getDesc joins them
     * with no separator, so each part has to carry its own spacing or punctuation.
     */
    private List<MultiLangEnumBridge> mlDesc;
    /**
     * Option labels and stored option values are matched by position. In SystemPropertyConfig, for
     * example, the first label of mlTrueFalseCN pairs with "true" and the second with "false".
     */
    private List<String> sourceNames;
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<String> sourceValues;
    /**
     * A list, like getCurrentValues, so that items with several values are covered. Single-valued
     * items, such as the system switches, hold one entry.
     */
    private List<String> defaultValues;
    private String type;
    private String inputType;
    private boolean mustInput;
    private boolean isAccNo;
    private boolean readonly;
    private boolean isHide;
    private boolean isHideForForeignBank;
    private boolean integer;
    /**
     * Both bounds are boxed Integers, so null means no bound. The int-taking set2 builder methods
     * and the Integer-taking ones write the same fields, and the last call wins.
     */
    private Integer minValueNum;
    private Integer maxValueNum;
    /**
     * Each predicate receives the raw string value. The shared checkers in PropertyConfig ignore
     * case, so "TRUE" passes trueFalseChecker, and positiveIntegerChecker rejects "0" and "-3" but
     * accepts " 7 ".
     */
    private List<Predicate<String>> checkers;
    private ShowByFieldAndVal showByFieldAndVal;

    /**
     * Back reference to the owning configuration. The builder never sets it, so it stays null
     * until set_propertyConfig is called.
     */
    private PropertyConfig _propertyConfig;

    public static Builder builder() {
        return new Builder();
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        // Precedence example: an item built with only mlName returns the resolved text; one given
        // both name and mlName returns name; one given neither returns null.
        return name != null || mlName == null ? name : mlName.loadKDString();
    }

    public String getDesc() {
        if (desc != null || mlDesc == null) {
            return desc;
        }
        // With two bridges whose texts are "A." and "B.", the result is "A.B.". An empty list
        // gives an empty string rather than null.
        return mlDesc.stream().map(MultiLangEnumBridge::loadKDString).collect(Collectors.joining());
    }

    public MultiLangEnumBridge getMlName() {
        return mlName;
    }

    public List<MultiLangEnumBridge> getMlDesc() {
        return mlDesc;
    }

    public List<String> getSourceNames() {
        // Same precedence as getName. The list built from the bridges is new on every call, while
        // the plain list is returned as stored.
        if (sourceNames != null || mlSourceNames == null) {
            return sourceNames;
        }
        return mlSourceNames.stream().map(MultiLangEnumBridge::loadKDString).collect(Collectors.toList());
    }

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInputType() {
        return inputType;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public boolean isAccNo() {
        return isAccNo;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isHide() {
        return isHide;
    }

    public boolean isHideForForeignBank() {
        return isHideForForeignBank;
    }

    public boolean isInteger() {
        return integer;
    }

    public Integer getMinValueNum() {
        return minValueNum;
    }

    public Integer getMaxValueNum() {
        return maxValueNum;
    }

    public List<Predicate<String>> getCheckers() {
        return checkers;
    }

    public ShowByFieldAndVal getShowByFieldAndVal() {
        return showByFieldAndVal;
    }

    public PropertyConfig get_propertyConfig() {
        return _propertyConfig;
    }

    public void set_propertyConfig(PropertyConfig propertyConfig) {
        this._propertyConfig = propertyConfig;
    }

    /**
     * Each read goes to the GlobalPropertyConfig singleton at call time, and nothing is cached on
     * the item, so the result reflects whatever the singleton holds at that moment.
     */
    public String getCurrentValue() {
        return GlobalPropertyConfig.getInstance().getConfigValue(this);
    }

    public boolean getCurrentValueAsBoolean() {
        return GlobalPropertyConfig.getInstance().getConfigValueAsBoolean(this);
    }

    public int getCurrentValueAsInt() {
        // Trims and parses the string value. A null value throws NullPointerException, and text
        // such as "10a" or a number beyond int range throws NumberFormatException, so this only
        // suits items that hold a whole number.
        return Integer.parseInt(getCurrentValue().trim());
    }

    public List<String> getCurrentValues() {
        return GlobalPropertyConfig.getInstance().getConfigValues(this);
    }

    public void setCurrentValues(List<String> values) {
        GlobalPropertyConfig.getInstance().setConfigValues(this, values);
    }

    /**
     * These two read the value kept for an explicit object id. How a missing value for that id is
     * handled is decided by GlobalPropertyConfig.
     */
    public String getCurrentValueWithObjectID(String objectID) {
        return GlobalPropertyConfig.getInstance().getConfigValue(this, objectID);
    }

    public List<String> getCurrentValuesWithObjectID(String objectID) {
        return GlobalPropertyConfig.getInstance().getConfigValues(this, objectID);
    }

    public static class Builder {

        /**
         * One item per builder, and build returns it without copying. A builder must therefore not
         * be reused for a second item, or both results would share and overwrite the same fields.
         */
        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder name(String name) {
            item.name = name;
            return this;
        }

        public Builder desc(String desc) {
            item.desc = desc;
            return this;
        }

        public Builder mlName(MultiLangEnumBridge mlName) {
            item.mlName = mlName;
            return this;
        }

        public Builder mlDesc(List<MultiLangEnumBridge> mlDesc) {
            item.mlDesc = mlDesc;
            return this;
        }

        public Builder sourceNames(List<String> sourceNames) {
            item.sourceNames = sourceNames;
            return this;
        }

        /**
         * This single-bridge overload wraps the bridge in an immutable singleton list. A later
         * mlDesc call of either form replaces the earlier description; it does not add to it.
         */
        public Builder mlDesc(MultiLangEnumBridge mlDesc) {
            item.mlDesc = Collections.singletonList(mlDesc);
            return this;
        }

        public Builder mlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
            item.mlSourceNames = mlSourceNames;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues;
            return this;
        }

        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues;
            return this;
        }

        public Builder type(String type) {
            item.type = type;
            return this;
        }

        public Builder inputType(String inputType) {
            item.inputType = inputType;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public Builder isAccNo(boolean isAccNo) {
            item.isAccNo = isAccNo;
            return this;
        }

        public Builder readonly(boolean readonly) {
            item.readonly = readonly;
            return this;
        }

        public Builder isHide(boolean isHide) {
            item.isHide = isHide;
            return this;
        }

        public Builder isHideForForeignBank(boolean isHideForForeignBank) {
            item.isHideForForeignBank = isHideForForeignBank;
            return this;
        }

        /**
         * The set2 methods take primitives, so they always store a value. set2Integer can only
         * turn the flag on; the builder offers no way to turn it off again.
         */
        public Builder set2MinValueNum(int minValueNum) {
            item.minValueNum = minValueNum;
            return this;
        }

        public Builder set2MaxValueNum(int maxValueNum) {
            item.maxValueNum = maxValueNum;
            return this;
        }

        public Builder set2Integer() {
            item.integer = true;
            return this;
        }

        public Builder minValueNum(Integer minValueNum) {
            item.minValueNum = minValueNum;
            return this;
        }

        public Builder maxValueNum(Integer maxValueNum) {
            item.maxValueNum = maxValueNum;
            return this;
        }

        public Builder checkers(List<Predicate<String>> checkers) {
            item.checkers = checkers;
            return this;
        }

        public Builder showByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
            item.showByFieldAndVal = showByFieldAndVal;
            return this;
        }

        public PropertyConfigItem build() {
            return item;
        }
    }
}
