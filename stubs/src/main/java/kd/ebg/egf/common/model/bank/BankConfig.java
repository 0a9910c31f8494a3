// Stand-in for the gateway framework's bank-version configuration item that a bank plug-in
// declares (key, name, value).
package kd.ebg.egf.common.model.bank;

public class BankConfig {
    private String key;
    private String name;
    private String value;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
