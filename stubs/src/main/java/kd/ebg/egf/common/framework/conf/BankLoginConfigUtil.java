// Stand-in for the gateway framework's builder of the bank login configuration fields a bank
// plug-in declares: key, translated name and description, default value, read-only and nullable
// flags, password input, and choices.
package kd.ebg.egf.common.framework.conf;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;

public final class BankLoginConfigUtil {
    private BankLoginConfigUtil() {
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name) {
        return getMlBankLoginConfig(key, name, null, null, null, "", false, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue) {
        return getMlBankLoginConfig(key, name, null, null, null, defaultValue, false, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue) {
        return getMlBankLoginConfig(key, name, desc, null, null, defaultValue, false, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable) {
        return getMlBankLoginConfig(key, name, null, null, null, defaultValue, readOnly, nullable, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable, boolean password) {
        return getMlBankLoginConfig(key, name, null, null, null, defaultValue, readOnly, nullable, password);
    }

    /**
     * A field with its own input type (e.g. "upload", "password").
     */
    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable, String inputType) {
        return getMlBankLoginConfig(key, name, null, null, null, defaultValue, readOnly, nullable, false)
                .set2InputType(inputType);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean readOnly, boolean nullable) {
        return getMlBankLoginConfig(key, name, desc, null, null, defaultValue, readOnly, nullable, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean readOnly, boolean nullable, boolean password) {
        return getMlBankLoginConfig(key, name, desc, null, null, defaultValue, readOnly, nullable, password);
    }

    /**
     * A choice field whose stored values are the choices' own texts.
     */
    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       List<MultiLangEnumBridge> sourceNames, String defaultValue,
                                                       boolean readOnly, boolean nullable, boolean password) {
        List<String> values = new ArrayList<>(sourceNames.size());
        for (MultiLangEnumBridge sourceName : sourceNames) {
            values.add(sourceName.getDescription());
        }
        return getMlBankLoginConfig(key, name, desc, sourceNames, values, defaultValue, readOnly, nullable, password);
    }

    /**
     * A choice field: the shown names and the stored values, by position.
     */
    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       List<MultiLangEnumBridge> sourceNames, List<String> sourceValues,
                                                       String defaultValue, boolean readOnly, boolean nullable,
                                                       boolean password) {
        BankLoginConfig config = new BankLoginConfig();
        BankLoginConfigKey configKey = new BankLoginConfigKey();
        configKey.setBankConfigId(key);
        config.setKey(configKey);
        config.setBankConfigName(name == null ? key : name.loadKDString());
        if (desc != null) {
            config.setDesc(desc.loadKDString());
        }
        config.setBankConfigValue(defaultValue);
        config.setReadOnly(readOnly);
        config.setNullable(nullable);
        if (password) {
            config.set2password();
        }
        if (sourceNames != null) {
            List<String> names = new ArrayList<>(sourceNames.size());
            for (MultiLangEnumBridge sourceName : sourceNames) {
                names.add(sourceName.loadKDString());
            }
            config.setSourceNames(names);
            config.setSourceValues(new ArrayList<>(sourceValues));
        }
        return config;
    }
}
