/*
 * Declares the configurable bank properties for the HSB_DC bank version, mostly salary-payment
 * (代发) parameters. Each setting is a static PropertyConfigItem built once with the builder. The
 * builder gives it a key, localized names and descriptions, allowed values, defaults and display
 * flags such as readonly, isHide and mustInput. getAllPropertyConfigItems puts the base class's
 * additional items and a chosen set of these fields into one list for the framework.
 * getBankVersionID ties the whole set to one version string.
 */
package kd.ebg.aqap.banks.hsb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Same string that HSBUtils.getHsbUseCode passes as the bank version when it looks up usage
     * codes.
     */
    @Override
    public String getBankVersionID() {
        return "HSB_DC";
    }

    /**
     * 银行配置
     */

    private static final PropertyConfigItem NHB_DC_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_0", "ebg-aqap-banks-hsb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_1", "ebg-aqap-banks-hsb-dc"),
                    new MultiLangEnumBridge("1)代发工资 (300002交易);", "BankBusinessConfig_18", "ebg-aqap-banks-hsb-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("代发工资 (300002交易)", "BankBusinessConfig_3", "ebg-aqap-banks-hsb-dc")))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("代发工资 (300002交易)", "BankBusinessConfig_3", "ebg-aqap-banks-hsb-dc")))
            .defaultValues(Lists.newArrayList(ResManager.loadKDString("代发工资 (300002交易)", "BankBusinessConfig_3", "ebg-aqap-banks-hsb-dc")))
            .mustInput(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Same-bank salary switch. Its option names and stored values come from the base class's
     * shared yes/no lists, and it defaults to yes. Because it is readonly, users cannot change it.
     * Its description reuses the 1)/2) option lines (keys _19 and _20), which the cross-bank item
     * below also uses.
     */
    private static final PropertyConfigItem NHB_DC_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_4", "ebg-aqap-banks-hsb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_5", "ebg-aqap-banks-hsb-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_19", "ebg-aqap-banks-hsb-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_20", "ebg-aqap-banks-hsb-dc")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Cross-bank counterpart of the same-bank item. It is built the same way except for its key
     * and texts, so both items default to yes and stay read-only.
     */
    private static final PropertyConfigItem NHB_DC_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_8", "ebg-aqap-banks-hsb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_9", "ebg-aqap-banks-hsb-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_19", "ebg-aqap-banks-hsb-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_20", "ebg-aqap-banks-hsb-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Fixes the per-batch count at the single value "1" in the names, values and defaults lists
     * alike. It is both hidden and read-only. To use a different batch size, change all three
     * lists together so they stay consistent.
     */
    private static final PropertyConfigItem NHB_DC_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_10", "ebg-aqap-banks-hsb-dc"))
            .mlDesc(new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_11", "ebg-aqap-banks-hsb-dc"))
            .sourceNames(Lists.newArrayList("1"))
            .sourceValues(Lists.newArrayList("1"))
            .defaultValues(Lists.newArrayList("1"))
            .isHide(true)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Asks whether bank-enterprise transaction details are merged into one detail line. Its only
     * option, its value and its default all load the same resource key, BankBusinessConfig_14, so
     * the displayed text and the stored value match.
     */
    private static final PropertyConfigItem NHB_DC_SALARY_DETAIL = PropertyConfigItem.builder()
            .key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细", "BankBusinessConfig_12", "ebg-aqap-banks-hsb-dc"))
            .mlDesc(new MultiLangEnumBridge("银企交易明细是否汇总一条明细:", "BankBusinessConfig_13", "ebg-aqap-banks-hsb-dc"))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_14", "ebg-aqap-banks-hsb-dc")))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_14", "ebg-aqap-banks-hsb-dc")))
            .defaultValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_14", "ebg-aqap-banks-hsb-dc")))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Online-banking counterpart of the item above. It uses the same single option, value and
     * default from key BankBusinessConfig_14, and it is read-only.
     */
    private static final PropertyConfigItem NHB_DC_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细", "BankBusinessConfig_15", "ebg-aqap-banks-hsb-dc"))
            .mlDesc(new MultiLangEnumBridge("网银交易明细是否汇总一条明细:", "BankBusinessConfig_16", "ebg-aqap-banks-hsb-dc"))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_14", "ebg-aqap-banks-hsb-dc")))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_14", "ebg-aqap-banks-hsb-dc")))
            .defaultValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_14", "ebg-aqap-banks-hsb-dc")))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * 交易明细摘要取值的配置项
     */
    private static final PropertyConfigItem HSB_DC_DetailDesc =
            PropertyConfigItem.builder()
                    .key("detail_note_select")
                    .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_17", "ebg-aqap-banks-hsb-dc"))
                    .mlDesc(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_17", "ebg-aqap-banks-hsb-dc"))
                    .inputType(ConfigInputType.CLICK_TEXT.getInputType())
                    .isHide(true) // 不在界面展示
                    .build();

    /**
     * In the result, the base class's additional items come first, followed by the five items
     * passed to addAll, in the order listed.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // addAll below requires this returned list to be mutable, because the items are appended
        // to it in place.
        List<PropertyConfigItem> bankProp = getBankAddtionalPropertyConfigItems(false, false);
        bankProp.addAll(
                Lists.newArrayList(NHB_DC_SALARY_SELECT, NHB_DC_SALARY_SAME_BANK, NHB_DC_SALARY_OTHER_BANK,
                        NHB_DC_SALARY_BATCH_SIZE, HSB_DC_DetailDesc));

        return bankProp;
    }
}
