/*
 * Declares the bank property configuration for version BJRCB_CMP, made of the base additional
 * items plus one hidden click-text item keyed detail_note_select.
 */
package kd.ebg.aqap.banks.bjrcb.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID(){
        return "BJRCB_CMP";
    }

    /**
     * Hidden click-text item keyed detail_note_select; its name and its single description entry
     * use the same localized text and resource key.
     */
    private static final PropertyConfigItem BJRCB_CMP_DetailDesc = PropertyConfigItem.builder().key("detail_note_select").
            mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_0", "ebg-aqap-banks-bjrcb-cmp")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_0", "ebg-aqap-banks-bjrcb-cmp"))).
            inputType(ConfigInputType.CLICK_TEXT.getInputType()).isHide(true).build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false);
        // Appends the hidden item after the base items, so it is always last in the returned list.
        list.addAll(Lists.newArrayList(BJRCB_CMP_DetailDesc));
        return list;
    }
}
