// Stand-in for the gateway framework's bank login config item: what a bank plug-in declares for
// its logins (key, name, description, input kind, limits, choices, default value) and, once
// stored for a login, the value set.
package kd.ebg.egf.common.model.bank.login;

import java.util.List;

import kd.ebg.egf.common.constant.ConfigInputType;

public class BankLoginConfig {
    private BankLoginConfigKey key;
    private String type;
    private String bankConfigName;
    private String desc;
    private String bankConfigValue;
    private String inputType = ConfigInputType.TEXT.getInputType();
    private boolean nullable;
    private boolean readOnly;
    private boolean hidden;
    private int maxLength;
    private Integer minValueNum;
    private Integer maxValueNum;
    private List<String> sourceNames;
    private List<String> sourceValues;

    public BankLoginConfigKey getKey() { return key; }
    public void setKey(BankLoginConfigKey key) { this.key = key; }
    /** The group of the item (base, concurrency, extra, ...). */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getBankConfigName() { return bankConfigName; }
    public void setBankConfigName(String bankConfigName) { this.bankConfigName = bankConfigName; }
    public String getDesc() { return desc; }
    public BankLoginConfig setDesc(String desc) { this.desc = desc; return this; }
    public BankLoginConfig setDesc(kd.ebg.egf.common.framework.lang.MultiLangEnumBridge desc) { this.desc = desc == null ? null : desc.loadKDString(); return this; }
    public String getBankConfigValue() { return bankConfigValue; }
    public void setBankConfigValue(String bankConfigValue) { this.bankConfigValue = bankConfigValue; }
    public String getInputType() { return inputType; }
    public boolean isNullable() { return nullable; }
    public boolean getNullable() { return nullable; }
    public void setNullable(boolean nullable) { this.nullable = nullable; }
    public boolean isReadOnly() { return readOnly; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    public boolean isHidden() { return hidden; }
    public int getMaxLength() { return maxLength; }
    public Integer getMinValueNum() { return minValueNum; }
    public Integer getMaxValueNum() { return maxValueNum; }
    public List<String> getSourceNames() { return sourceNames; }
    public void setSourceNames(List<String> sourceNames) { this.sourceNames = sourceNames; }
    public List<String> getSourceValues() { return sourceValues; }
    public void setSourceValues(List<String> sourceValues) { this.sourceValues = sourceValues; }

    public BankLoginConfig setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public BankLoginConfig set2Nullable() {
        this.nullable = true;
        return this;
    }

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    public BankLoginConfig set2InputType(String inputType) {
        this.inputType = inputType;
        return this;
    }

    public BankLoginConfig set2Integer() {
        return set2InputType(ConfigInputType.INTEGER.getInputType());
    }

    public BankLoginConfig set2Date8() {
        return set2InputType(ConfigInputType.DATE8.getInputType());
    }

    public BankLoginConfig set2password() {
        return set2InputType(ConfigInputType.PASSWORD.getInputType());
    }

    public BankLoginConfig set2MaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public BankLoginConfig set2MinValueNum(int minValueNum) {
        this.minValueNum = minValueNum;
        return this;
    }

    public BankLoginConfig set2MaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
        return this;
    }
}
