/*
 * Supplies this bank version's business properties by taking the template's additional property
 * items and adding an account-type choice that pairs readable labels with bank codes.
 */
package kd.ebg.aqap.banks.uob.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> bankProp = getBankAddtionalPropertyConfigItems(false, false, false);
        // Labels and codes match by position, so the current-account label maps to "D" and the
        // savings-account label to "S"; reordering one list without the other mislabels the codes.
        specialAccNoTypeMl(bankProp, Lists.newArrayList(new MultiLangEnumBridge("活期账户", "", "ebg-aqap-banks-uob-dc"),
                        new MultiLangEnumBridge("储蓄账户", "", "ebg-aqap-banks-uob-dc")),
                Lists.newArrayList("D", "S"));
        return bankProp;
    }
}
