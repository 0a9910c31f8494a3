package kd.ebg.aqap.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Predicate;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * A set of configuration items that GlobalPropertyConfig loads and whose values it reads. Also
 * holds the option lists, defaults and value checks that the item definitions share.
 */
public interface PropertyConfig {

    /**
     * Interface fields are public static final, but these lists stay mutable and are shared by
     * every item that uses them. Never change them in place. A values list pairs by position with
     * its names list, for example "true" with 是 in mlTrueFalseCN.
     */
    List<String> trueFalseEN = Lists.newArrayList("true", "false");
    List<String> falseTrueEN = Lists.newArrayList("false", "true");
    List<String> onOffEN = Lists.newArrayList("on", "off");
    List<String> offOnEN = Lists.newArrayList("off", "on");

    List<MultiLangEnumBridge> mlTrueFalseCN = Lists.newArrayList(
            new MultiLangEnumBridge("是", "PropertyConfig_0", "ebg-aqap-common"),
            new MultiLangEnumBridge("否", "PropertyConfig_1", "ebg-aqap-common"));
    /**
     * The same resource keys as mlTrueFalseCN are reused in reverse order, so the translations are
     * shared and only the display order changes.
     */
    List<MultiLangEnumBridge> mlFalseTrueCN = Lists.newArrayList(
            new MultiLangEnumBridge("否", "PropertyConfig_1", "ebg-aqap-common"),
            new MultiLangEnumBridge("是", "PropertyConfig_0", "ebg-aqap-common"));
    List<MultiLangEnumBridge> mlOnOffCN = Lists.newArrayList(
            new MultiLangEnumBridge("开", "PropertyConfig_2", "ebg-aqap-common"),
            new MultiLangEnumBridge("关", "PropertyConfig_3", "ebg-aqap-common"));
    List<MultiLangEnumBridge> mlOffOnCN = Lists.newArrayList(
            new MultiLangEnumBridge("关", "PropertyConfig_3", "ebg-aqap-common"),
            new MultiLangEnumBridge("开", "PropertyConfig_2", "ebg-aqap-common"));

    /**
     * Defaults are one-element lists because items hold their default values as a list.
     */
    List<String> defaultTrue = Lists.newArrayList("true");
    List<String> defaultFalse = Lists.newArrayList("false");
    List<String> defaultOn = Lists.newArrayList("on");
    List<String> defaultOff = Lists.newArrayList("off");

    /**
     * This check rejects null, "" and whitespace-only text such as "  ".
     */
    Predicate<String> notNull = value -> value != null && !value.trim().isEmpty();
    /**
     * The match ignores case, so "TRUE" passes. A null value fails without throwing. No trimming
     * is done, so " true" fails.
     */
    Predicate<String> trueFalseChecker = value -> "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    Predicate<String> onOffChecker = value -> "on".equalsIgnoreCase(value) || "off".equalsIgnoreCase(value);
    /**
     * The value must be all digits after trimming and greater than zero. "5" and " 5 " pass; "0",
     * "000", "-5", "+5" and "5.0" fail.
     */
    Predicate<String> positiveIntegerChecker = value -> value != null && value.trim().matches("[0-9]+")
            && Long.parseLong(value.trim()) > 0;

    List<PropertyConfigItem> getAllPropertyConfigItems();

    /**
     * The object the values are stored under.
     */
    String getPropertyConfigID();

    PropertyName getPropertyName();

    String getConfigName();

    String getConfigDesc();

    /**
     * The default is false; foreign bank configurations override it.
     */
    default boolean isForeignBank() {
        return false;
    }

    /**
     * Only bank configurations belong to a bank version; the others ignore it.
     */
    default void setBankVersionID(String bankVersionID) {
    }

    /**
     * The linked payment modes a bank offers; null when it offers none.
     */
    default List<LinkPayConfig> getLinkPayConfigs() {
        // Callers must treat null as meaning the bank offers no linked payment modes.
        return null;
    }
}
