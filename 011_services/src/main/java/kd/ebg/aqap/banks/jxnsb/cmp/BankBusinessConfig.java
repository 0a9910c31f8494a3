/*
 * Supplies this bank's property items from the parent's additional-item list, called with true and
 * false.
 */
package kd.ebg.aqap.banks.jxnsb.cmp;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

/**
 * 江西农商银行业务配置
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems(true, false);
    }
}
