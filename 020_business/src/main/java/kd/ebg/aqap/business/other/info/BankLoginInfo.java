/*
 * Carries one bank login configuration item of a bank version to a screen, in fields that mirror
 * the item's own. The static of copies what BankLoginConfig holds and gives the name a
 * multi-language form. It leaves mlDesc, mlDescs, mlSourceNames and showByFieldAndVal null; those
 * are filled only through their setters. InfoService builds these items on each call and matches
 * them by bankConfigId when it turns a stored value into its shown name.
 */
package kd.ebg.aqap.business.other.info;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * What a screen needs of one bank login configuration item of a bank version: key, name, group,
 * input kind, limits, choices, default value and when it is shown.
 */
public class BankLoginInfo {
    /**
     * InfoService compares this id, ignoring case, with the key it is asked about; an item whose
     * id is null is never matched there.
     */
    private String bankConfigId;
    private String bankConfigName;
    private MultiLangEnumBridge mlBankConfigName;
    private String type;
    private String desc;
    private MultiLangEnumBridge mlDesc;
    private List<MultiLangEnumBridge> mlDescs;
    private String bankConfigValue;
    private String inputType;
    private boolean nullable;
    private boolean readOnly;
    private boolean hidden;
    /**
     * This is a primitive, so a length that is never set reads as 0 rather than null, unlike the
     * two bounds below.
     */
    private int maxLength;
    /**
     * Both bounds are Integer and may stay null; of copies whatever the configuration holds, null
     * included.
     */
    private Integer minValueNum;
    private Integer maxValueNum;
    /**
     * These are the values an item may take; the name of a value sits at the same index in
     * mlSourceNames or sourceNames. For example, with sourceValues [A, B] and sourceNames [x, y],
     * value B has index 1 and shows as y, and a value not in the list shows as itself.
     */
    private List<String> sourceValues;
    private List<String> sourceNames;
    /**
     * A shown-name lookup checks this list before sourceNames; of never sets it, so items built by
     * of use sourceNames unless a caller sets this list.
     */
    private List<MultiLangEnumBridge> mlSourceNames;
    private ShowByFieldAndVal showByFieldAndVal;

    /**
     * Builds a new info from one configuration item; the lists that the config's getters return
     * are stored as they are through the setters.
     */
    public static BankLoginInfo of(BankLoginConfig config) {
        BankLoginInfo info = new BankLoginInfo();
        // A null key gives a null id instead of failing, so of also works for items without a key.
        info.setBankConfigId(config.getKey() == null ? null : config.getKey().getBankConfigId());
        info.setBankConfigName(config.getBankConfigName());
        // The multi-language name is made only when there is a plain name, so mlBankConfigName
        // stays null whenever bankConfigName is null.
        if (config.getBankConfigName() != null) {
            // the item declares its name as plain text; that text is its shown name in any language
            info.setMlBankConfigName(new MultiLangEnumBridge(config.getBankConfigName(), null, null));
        }
        info.setType(config.getType());
        info.setDesc(config.getDesc());
        info.setBankConfigValue(config.getBankConfigValue());
        info.setInputType(config.getInputType());
        info.setNullable(config.isNullable());
        info.setReadOnly(config.isReadOnly());
        info.setHidden(config.isHidden());
        info.setMaxLength(config.getMaxLength());
        info.setMinValueNum(config.getMinValueNum());
        info.setMaxValueNum(config.getMaxValueNum());
        info.setSourceValues(config.getSourceValues());
        info.setSourceNames(config.getSourceNames());
        return info;
    }

    public String getBankConfigId() {
        return bankConfigId;
    }

    public void setBankConfigId(String bankConfigId) {
        this.bankConfigId = bankConfigId;
    }

    public String getBankConfigName() {
        return bankConfigName;
    }

    public void setBankConfigName(String bankConfigName) {
        this.bankConfigName = bankConfigName;
    }

    public MultiLangEnumBridge getMlBankConfigName() {
        return mlBankConfigName;
    }

    public void setMlBankConfigName(MultiLangEnumBridge mlBankConfigName) {
        this.mlBankConfigName = mlBankConfigName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public MultiLangEnumBridge getMlDesc() {
        return mlDesc;
    }

    public void setMlDesc(MultiLangEnumBridge mlDesc) {
        this.mlDesc = mlDesc;
    }

    public List<MultiLangEnumBridge> getMlDescs() {
        return mlDescs;
    }

    public void setMlDescs(List<MultiLangEnumBridge> mlDescs) {
        this.mlDescs = mlDescs;
    }

    public String getBankConfigValue() {
        return bankConfigValue;
    }

    public void setBankConfigValue(String bankConfigValue) {
        this.bankConfigValue = bankConfigValue;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public Integer getMinValueNum() {
        return minValueNum;
    }

    public void setMinValueNum(Integer minValueNum) {
        this.minValueNum = minValueNum;
    }

    public Integer getMaxValueNum() {
        return maxValueNum;
    }

    public void setMaxValueNum(Integer maxValueNum) {
        this.maxValueNum = maxValueNum;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public void setSourceValues(List<String> sourceValues) {
        this.sourceValues = sourceValues;
    }

    public List<String> getSourceNames() {
        return sourceNames;
    }

    public void setSourceNames(List<String> sourceNames) {
        this.sourceNames = sourceNames;
    }

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public void setMlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
        this.mlSourceNames = mlSourceNames;
    }

    public ShowByFieldAndVal getShowByFieldAndVal() {
        return showByFieldAndVal;
    }

    public void setShowByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
        this.showByFieldAndVal = showByFieldAndVal;
    }
}
