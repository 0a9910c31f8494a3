/*
 * Returns only the shared additional property items from the base class, with no bank-specific
 * parameters added.
 */
package kd.ebg.aqap.banks.tccb.dc;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

/**
 * 银行业务参数：只有各银行共用的附加参数。
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems();
    }
}
