/*
 * Property configuration for the GDNXS_DC bank version; it offers only the common additional bank
 * items, fetched with both flags set to false.
 */
package kd.ebg.aqap.banks.gdnxs.dc;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems(false, false);
    }
}
