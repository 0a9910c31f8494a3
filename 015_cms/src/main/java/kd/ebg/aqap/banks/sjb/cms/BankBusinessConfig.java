/*
 * Supplies the property configuration for the SJB_CMS bank version; its whole item list comes from
 * the parent's additional-item helper, called with the flags true, false, false.
 */
package kd.ebg.aqap.banks.sjb.cms;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "SJB_CMS";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> bankProp = getBankAddtionalPropertyConfigItems(true, false, false);
        return bankProp;
    }
}
