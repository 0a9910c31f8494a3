/*
 * Declares the bank-specific property items for this connector by appending one required yes/no
 * item to the inherited additional items. The item's current value is exposed as a boolean, which
 * GZCBEBankDataHelper.add reads on every call to choose the request header layout.
 */
package kd.ebg.aqap.banks.gzcb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig{

   public List<PropertyConfigItem> getAllPropertyConfigItems() {
       // The list returned by the parent call is extended in place with addAll, so the result
       // holds the inherited items followed by the single item declared below.
       List<PropertyConfigItem> bankProp = getBankAddtionalPropertyConfigItems(true,false,false);
        bankProp.addAll(
                Lists.newArrayList(GZCB_DC_SALARY_OTHER_BANK
                )
        );

        return bankProp;
    }

    /**
     * The labels ask whether national-cryptography encryption is used. The option labels, stored
     * values and default come from the inherited mlTrueFalseCN, trueFalseEN and defaultFalse, and
     * the item must be filled in.
     */
    private static final PropertyConfigItem GZCB_DC_SALARY_OTHER_BANK = PropertyConfigItem
            .builder()
            .key("GZCB_DC_SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否使用国密加密方式", "BankBusinessConfig_1", "ebg-aqap-banks-gzcb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge( "是否使用国密加密方式:", "BankBusinessConfig_2", "ebg-aqap-banks-gzcb-dc"),
                    new MultiLangEnumBridge( "1)是：国密加密", "BankBusinessConfig_3", "ebg-aqap-banks-gzcb-dc"),
                    new MultiLangEnumBridge( "2)否：非国密加密", "BankBusinessConfig_4", "ebg-aqap-banks-gzcb-dc")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(Boolean.TRUE)
            .build();

    public static boolean isUseSM() {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so every other
        // stored value, including null, reads as false.
        return Boolean.parseBoolean(GZCB_DC_SALARY_OTHER_BANK.getCurrentValue());
    }
}
