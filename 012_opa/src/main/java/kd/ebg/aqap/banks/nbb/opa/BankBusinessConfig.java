/*
 * Defines the one extra per-account property this bank channel offers: a unit code stored against
 * each account number. getAllPropertyConfigItems appends it to the base list of additional items,
 * and getCode reads the value saved for a given account.
 */
package kd.ebg.aqap.banks.nbb.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true, false);
        list.add(Code);
        return list;
    }

    /**
     * 账户级单位代码
     */
    private static final PropertyConfigItem Code =
            PropertyConfigItem.builder()
                    .key("code")
                    .mlName(new MultiLangEnumBridge("单位代码", "NbbOpaMetaDataImpl_7", "ebg-aqap-banks-nbb-opa"))
                    .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("填写后则将账户填写的单位代码传输给银行；如不填写则使用银企连接通道配置内的单位代码传输给银行", "BankBusinessConfig_0", "ebg-aqap-banks-nbb-opa")))
                    .isAccNo(true).build();


    /**
     * 获取账户配置的单位代码
     *
     * @param accNo
     * @return
     */
    public static String getCode(String accNo) {
        // The lookup is keyed by account number because the item is built with isAccNo(true), so
        // each account can hold its own code.
        return Code.getCurrentValueWithObjectID(accNo);
    }
}
