/*
 * Offers only the shared additional property items, got from the base class with the arguments
 * true and false.
 */
package kd.ebg.aqap.banks.srb.cmp;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

/**
 * 上饶银行业务配置
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems(true, false);
    }
}
