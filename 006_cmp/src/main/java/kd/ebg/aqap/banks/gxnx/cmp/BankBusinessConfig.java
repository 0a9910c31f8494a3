/*
 * Declares the configurable properties for this bank integration and lets other code read the
 * per-account values. Some items are stored per account (isAccNo true): the salary agreement code
 * and name, and the sub-account flag. The others are salary-payment parameters (type
 * PAY_FOR_SALARY_PARAM) whose allowed and default values are fixed here. getAllPropertyConfigItems
 * appends all these items to the parent's additional items. The static getters look up a stored
 * value by passing the account number as the object ID to getCurrentValueWithObjectID.
 */
package kd.ebg.aqap.banks.gxnx.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Per-account item with no source or default values, so getSalaryBusCode returns whatever is
     * configured for the account. Its name and description share one resource key.
     */
    private static final PropertyConfigItem GXNX_CMP_SALARY_BUS_CODE = PropertyConfigItem.builder()
            .key("GXNX_CMP_SALARY_BUS_CODE")
            .mlName(new MultiLangEnumBridge("代发协议编号", "BankBusinessConfig_0", "ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(new MultiLangEnumBridge("代发协议编号", "BankBusinessConfig_0", "ebg-aqap-banks-gxnx-cmp")).isAccNo(true)
            .build();
    /**
     * Same shape as the agreement code item, read through getSalaryBusName.
     */
    private static final PropertyConfigItem GXNX_CMP_SALARY_BUS_NAME = PropertyConfigItem.builder()
            .key("GXNX_CMP_SALARY_BUS_NAME")
            .mlName(new MultiLangEnumBridge("代发协议名称", "BankBusinessConfig_1", "ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(new MultiLangEnumBridge("代发协议名称", "BankBusinessConfig_1", "ebg-aqap-banks-gxnx-cmp")).isAccNo(true)
            .build();
    /**
     * Offers exactly one interface code, "CBE009", as the display name, the stored value and the
     * default, and mustInput requires it to be set. Its key has no GXNX_CMP prefix, unlike the
     * per-account items.
     */
    public static final PropertyConfigItem GXNX_CMP_SALARY_SELECT = PropertyConfigItem.builder().key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_2", "ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_3", "ebg-aqap-banks-gxnx-cmp"),
                    new MultiLangEnumBridge("1)代发(CBE009)", "BankBusinessConfig_4", "ebg-aqap-banks-gxnx-cmp")))
            .sourceNames(Lists.newArrayList("CBE009"))
            .sourceValues(Lists.newArrayList("CBE009"))
            .defaultValues(Lists.newArrayList("CBE009"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * Read-only yes/no item whose display names come from the parent's mlTrueFalseCN and whose
     * stored values come from trueFalseEN. It defaults to true, while the cross-bank item below
     * defaults to false.
     */
    public static final PropertyConfigItem GXNX_CMP_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_5", "ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_6", "ebg-aqap-banks-gxnx-cmp"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_7", "ebg-aqap-banks-gxnx-cmp"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_8", "ebg-aqap-banks-gxnx-cmp")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * Shares description keys BankBusinessConfig_7 and _8 with the same-bank item. Only the
     * default (defaultFalse) and the first description line differ.
     */
    public static final PropertyConfigItem GXNX_CMP_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_9", "ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_10", "ebg-aqap-banks-gxnx-cmp"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_7", "ebg-aqap-banks-gxnx-cmp"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_8", "ebg-aqap-banks-gxnx-cmp")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * The batch size is a string, "1000", and it is the only choice and the default. Because the
     * item is read-only, users cannot change it.
     */
    public static final PropertyConfigItem GXNX_CMP_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_11", "ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_12", "ebg-aqap-banks-gxnx-cmp")).sourceNames(
                    Lists.newArrayList("1000"))
            .sourceValues(Lists.newArrayList("1000"))
            .defaultValues(Lists.newArrayList("1000"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * Uses the parent's falseTrueEN order, so false is listed first, and defaults to false. It is
     * both per-account and mandatory, and isSubAcnt reads it.
     */
    private static final PropertyConfigItem GXNX_CMP_IS_SUB_ACNT = PropertyConfigItem
            .builder()
            .key("GXNX_CMP_IS_SUB_ACNT")
            .mlName(new MultiLangEnumBridge("是否集团子公司账户", "BankBusinessConfig_13", "ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否集团子公司账户，是指根银行签定协议子公司挂靠集团母公司账户；", "BankBusinessConfig_14","ebg-aqap-banks-gxnx-cmp"),
                    new MultiLangEnumBridge("集团公司需签约集团关系，子公司向母公司进行相应对外付款功能的委托授权。", "BankBusinessConfig_15","ebg-aqap-banks-gxnx-cmp"),
                    new MultiLangEnumBridge("默认值为否；", "BankBusinessConfig_16", "ebg-aqap-banks-gxnx-cmp")))
            .mlSourceNames(mlFalseTrueCN).sourceValues(falseTrueEN)
            .defaultValues(defaultFalse).isAccNo(true).mustInput(true).build();

    /**
     * Compares the stored value with "true" ignoring case, so "TRUE" gives true. A null value, or
     * any other text, gives false because equalsIgnoreCase returns false for those.
     */
    public static boolean isSubAcnt(String accNo) {
        return "true".equalsIgnoreCase(GXNX_CMP_IS_SUB_ACNT.getCurrentValueWithObjectID(accNo));
    }

    /**
     * Returns the stored value unchanged; this method applies no fallback or trimming.
     */
    public static String getSalaryBusCode(String accNo) {
        return GXNX_CMP_SALARY_BUS_CODE.getCurrentValueWithObjectID(accNo);
    }

    public static String getSalaryBusName(String accNo) {
        return GXNX_CMP_SALARY_BUS_NAME.getCurrentValueWithObjectID(accNo);
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // addAll changes the list returned by the parent in place, so that list must be mutable.
        // The new items are appended in the order written, after the parent's items.
        List<PropertyConfigItem> propertyConfigItems = getBankAddtionalPropertyConfigItems(true, false);
        propertyConfigItems.addAll(Lists.newArrayList(GXNX_CMP_SALARY_BUS_CODE, GXNX_CMP_SALARY_BUS_NAME, GXNX_CMP_SALARY_SELECT, GXNX_CMP_SALARY_SAME_BANK, GXNX_CMP_SALARY_OTHER_BANK,
                GXNX_CMP_SALARY_BATCH_SIZE, GXNX_CMP_IS_SUB_ACNT));
        return propertyConfigItems;
    }
}
