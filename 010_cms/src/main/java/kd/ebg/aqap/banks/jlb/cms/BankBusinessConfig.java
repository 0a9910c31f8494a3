/*
 * Supplies the bank's business property items by returning only the list built by the inherited
 * additional-config helper, with no bank-specific items added.
 */
package kd.ebg.aqap.banks.jlb.cms;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

/**
 * 吉林银行业务配置
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * 返回所有银行配置属性项
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true, false);
        return list;
    }

}
