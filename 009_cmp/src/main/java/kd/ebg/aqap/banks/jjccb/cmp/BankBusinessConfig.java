/*
 * Builds a fixed set of property items for the JJCCB_CMP bank version once, when the class loads,
 * and hands them to the framework. A static initializer creates each item through the
 * PropertyConfigItem builder. getAllPropertyConfigItems then appends five of these items to the
 * base class's additional items, and isPostscript2Exp reads the current value of the detail-note
 * item. Every item except the detail-note one carries the pay-for-salary parameter type, so they
 * are grouped with the salary settings. The items are static and shared by every instance, so
 * isPostscript2Exp sees whatever current value the framework has placed on that one shared item.
 */
package kd.ebg.aqap.banks.jjccb.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * JJccbMetaDataImpl.getPropertyConfig creates a new instance of this class on every call, but all
 * instances return the same static items.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Hidden click-text item keyed detail_note_select; its current value decides whether
     * isPostscript2Exp returns true.
     */
    private static final PropertyConfigItem JJCCB_DC_DETAIL_EXP;
    private static final PropertyConfigItem JJCCB_DC_SALARY_SELECT;
    private static final PropertyConfigItem JJCCB_DC_SALARY_SAME_BANK;
    private static final PropertyConfigItem JJCCB_DC_SALARY_OTHER_BANK;
    private static final PropertyConfigItem JJCCB_DC_SALARY_BATCH_SIZE;
    private static final PropertyConfigItem JJCCB_DC_SALARY_DETAIL;
    private static final PropertyConfigItem JJCCB_DC_SALARY_DETAIL_BANK;

    static {
        // isHide(true) keeps this item hidden while it is still listed, and unlike the other items
        // it sets no source or default values.
        JJCCB_DC_DETAIL_EXP = PropertyConfigItem.builder().key("detail_note_select")
                .mlName(new MultiLangEnumBridge("交易明细摘要取值。", "BankBusinessConfig_0", "ebg-aqap-banks-jjccb-cmp"))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("交易明细摘要取值。", "BankBusinessConfig_0", "ebg-aqap-banks-jjccb-cmp")}))
                .inputType(ConfigInputType.CLICK_TEXT.getInputType())
                .isHide(true)
                .build();
        // Mandatory single-choice item whose only source value and default are both 300002, so the
        // list offers no other interface to pick.
        JJCCB_DC_SALARY_SELECT = PropertyConfigItem.builder().key("SALARY_SELECT")
                .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_1", "ebg-aqap-banks-jjccb-cmp"))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_2", "ebg-aqap-banks-jjccb-cmp"),
                        new MultiLangEnumBridge("1)代发工资 (300002交易);", "BankBusinessConfig_3", "ebg-aqap-banks-jjccb-cmp")})
                )
                .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("代发工资 (300002交易)", "BankBusinessConfig_4", "ebg-aqap-banks-jjccb-cmp")}))
                .sourceValues(Lists.newArrayList(new String[]{"300002"}))
                .defaultValues(Lists.newArrayList(new String[]{"300002"}))
                .mustInput(true)
                .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                .build();
        // The same-bank and cross-bank flags both take their choice names and values from the
        // true/false lists inherited from the base class and default to true. Both are read-only,
        // and they reuse the yes/no description keys BankBusinessConfig_7 and
        // BankBusinessConfig_8.
        JJCCB_DC_SALARY_SAME_BANK = PropertyConfigItem.builder()
                .key("SALARY_SAME_BANK")
                .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_5", "ebg-aqap-banks-jjccb-cmp"))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_6", "ebg-aqap-banks-jjccb-cmp"),
                        new MultiLangEnumBridge("1)是;", "BankBusinessConfig_7", "ebg-aqap-banks-jjccb-cmp"),
                        new MultiLangEnumBridge("2)否;", "BankBusinessConfig_8", "ebg-aqap-banks-jjccb-cmp")})
                )
                .mlSourceNames(mlTrueFalseCN)
                .sourceValues(trueFalseEN)
                .defaultValues(defaultTrue)
                .readonly(true)
                .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                .build();
        JJCCB_DC_SALARY_OTHER_BANK = PropertyConfigItem.builder()
                .key("SALARY_OTHER_BANK")
                .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_9", "ebg-aqap-banks-jjccb-cmp"))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_10", "ebg-aqap-banks-jjccb-cmp"),
                        new MultiLangEnumBridge("1)是;", "BankBusinessConfig_7", "ebg-aqap-banks-jjccb-cmp"),
                        new MultiLangEnumBridge("2)否;", "BankBusinessConfig_8", "ebg-aqap-banks-jjccb-cmp")})
                )
                .mlSourceNames(mlTrueFalseCN)
                .sourceValues(trueFalseEN)
                .defaultValues(defaultTrue)
                .readonly(true)
                .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                .build();
        // The batch size offers exactly one value, 200, as its name, source value and default, and
        // is read-only, so the reported batch size is always 200.
        JJCCB_DC_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
                .key("SALARY_BATCH_SIZE")
                .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_11", "ebg-aqap-banks-jjccb-cmp"))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_12", "ebg-aqap-banks-jjccb-cmp")}))
                .sourceNames(Lists.newArrayList(new String[]{"200"}))
                .sourceValues(Lists.newArrayList(new String[]{"200"}))
                .defaultValues(Lists.newArrayList(new String[]{"200"}))
                .readonly(true)
                .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                .build();

        JJCCB_DC_SALARY_DETAIL = PropertyConfigItem.builder()
                .key("SALARY_DETAIL")
                .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细。", "BankBusinessConfig_13", "ebg-aqap-banks-jjccb-cmp"))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("银企交易明细是否汇总一条明细。", "BankBusinessConfig_14", "ebg-aqap-banks-jjccb-cmp")}))
                .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("待补充", "BankBusinessConfig_15", "ebg-aqap-banks-jjccb-cmp")}))
                .sourceValues(Lists.newArrayList(new String[]{"toBeAdd"}))
                .defaultValues(Lists.newArrayList(new String[]{"toBeAdd"}))
                .readonly(true)
                .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                .build();
        JJCCB_DC_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
                .key("SALARY_DETAIL_BANK")
                .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细。", "BankBusinessConfig_16", "ebg-aqap-banks-jjccb-cmp"))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("网银交易明细是否汇总一条明细。", "BankBusinessConfig_17", "ebg-aqap-banks-jjccb-cmp")}))
                .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("待补充", "BankBusinessConfig_15", "ebg-aqap-banks-jjccb-cmp")}))
                .sourceValues(Lists.newArrayList(new String[]{"toBeAdd"}))
                .defaultValues(Lists.newArrayList(new String[]{"toBeAdd"}))
                .readonly(true)
                .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                .build();
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Base-class items come first, so the bank-specific items follow them in the returned
        // order. addAll on the next line needs the list returned by the base helper to accept
        // additions.
        List<PropertyConfigItem> bankProp = getBankAddtionalPropertyConfigItems(true, false);
        // Appends five items in this order. The list is rebuilt on each call, but the items in it
        // are the shared static instances.
        bankProp.addAll(Lists.newArrayList(JJCCB_DC_DETAIL_EXP, JJCCB_DC_SALARY_SELECT, JJCCB_DC_SALARY_SAME_BANK, JJCCB_DC_SALARY_OTHER_BANK, JJCCB_DC_SALARY_BATCH_SIZE));
        return bankProp;
    }

    /**
     * Returns true only when the detail-note item's current value equals "postscript" ignoring
     * case, for example "PostScript" or "POSTSCRIPT". Any other value returns false, and so does a
     * null current value, because the literal is the receiver of equalsIgnoreCase.
     */
    public static boolean isPostscript2Exp() {
        return "postscript".equalsIgnoreCase(JJCCB_DC_DETAIL_EXP.getCurrentValue());
    }

    /**
     * Returns the same id string that JJccbMetaDataImpl.metaDataInit sets as the bank version id.
     */
    @Override
    public String getBankVersionID() {
        return "JJCCB_CMP";
    }
}
