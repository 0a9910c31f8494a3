/*
 * Declares this bank channel's extra configuration items and static readers for their current
 * values. getAllPropertyConfigItems returns the inherited additional items plus the three items
 * defined here. The group-account and customer-number items are stored per account number, and the
 * KD-flag switch holds a single yes/no value.
 */
package kd.ebg.aqap.banks.fjnxs.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BankBusinessConfig extends BankPropertyConfig {

    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The addAll below modifies the list this call returns, so it must support adding.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false);
        list.addAll(
                Lists.newArrayList(
                        FJNX_dc_exclusive_cif_no,
                        FJNX_DC_GROUP_ACCOUNT,
                        FJNX_DC_isAddKDFlagToPay
                ));
        return list;
    }
    public static final PropertyConfigItem FJNX_DC_GROUP_ACCOUNT = PropertyConfigItem.builder()
            .key("fjnx_dc_group_account")
            .mlName(new MultiLangEnumBridge("集团账户",
                    "BankBusinessConfig_0","ebg-aqap-banks-fjnxs-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("集团账户", "BankBusinessConfig_0",
                    "ebg-aqap-banks-fjnxs-dc")))
            .isAccNo(true)
            .build();

    /**
     * Holds one value per account number, like the group account, but has no description text.
     */
    public static final PropertyConfigItem FJNX_dc_exclusive_cif_no = PropertyConfigItem.builder()
            .key("fjnx_dc_exclusive_cif_no")
            .mlName(new MultiLangEnumBridge("企业客户号",
                    "BankBusinessConfig_2","ebg-aqap-banks-fjnxs-dc"))
            .isAccNo(true)
            .build();

    /**
     * Returns whatever is stored for this account, with no fallback when nothing is configured.
     */
    public static String getExclusiveCifNo(String accNo) {
        return FJNX_dc_exclusive_cif_no.getCurrentValueWithObjectID(accNo);
    }

    public static String getGroupAccount(String accNo) {
        String groupAcc = FJNX_DC_GROUP_ACCOUNT.getCurrentValueWithObjectID(accNo);
        // An account with no group account configured is treated as its own group: for account "A"
        // with an empty value, "A" is returned.
        return StringUtils.isEmpty(groupAcc) ? accNo : groupAcc;
    }

    /**
     * This is a mandatory yes/no switch that defaults to false; its description says a true value
     * adds a KD mark to payment summaries.
     */
    private static final PropertyConfigItem FJNX_DC_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("fjnx_dc_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记",
                    "BankBusinessConfig_3","ebg-aqap-banks-fjnxs-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款，影响:电子回单摘要会附带KD标记，付款摘要长度增加):", "BankBusinessConfig_4",
                            "ebg-aqap-banks-fjnxs-dc"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记.默认方式;", "BankBusinessConfig_5",
                            "ebg-aqap-banks-fjnxs-dc"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记.", "BankBusinessConfig_6",
                            "ebg-aqap-banks-fjnxs-dc")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .mustInput(Boolean.TRUE)
            .build();
    /**
     * Reads the switch as a boolean without an account number, and may throw EBServiceException.
     */
    public static boolean isAddKDFlagToPay() throws EBServiceException {
        return FJNX_DC_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

    /**
     * Native link pay is the only link-pay mode reported.
     */
    public List<LinkPayConfig> getLinkPayConfigs() {
        return Lists.newArrayList(LinkPayConfig.NATIVE_LINK_PAY);
    }
}
