/*
 * Declares the configuration settings for the ABC_DC bank interface and turns their current values
 * into the flags, strings and lists that payment, salary, query and receipt code asks for. Each
 * setting is a static PropertyConfigItem built once, with a key, multilingual labels, allowed
 * values paired by position with their labels, a default and a category type.
 * getAllPropertyConfigItems hands the inherited base items, the account-type choices and most of
 * these settings to the framework as one list. The static getters read the current value on every
 * call, with nothing cached here, and compare it with the stored value strings. Two helpers check
 * payer and payee account numbers against the configured account pools to choose the transfer
 * path.
 */
package kd.ebg.aqap.banks.abc.dc;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 银行配置
 */
public class BankBusinessConfig extends BankPropertyConfig {
    protected final Logger logger = LoggerFactory.getLogger(BankBusinessConfig.class);
    /**
     * Stored values of the front-machine switch. ABC_DC_FRONT is also its default, so
     * getABC_DC_Front returns "front_abc_dc" unless the EB option is chosen; callers should
     * compare against these constants rather than literal strings.
     */
    public static final String ABC_EB_FRONT = "front_abc_eb";
    public static final String ABC_DC_FRONT = "front_abc_dc";
    public static final String SHANGHAISALARY = "shanghaisalary";
    public static final String BATHSALARY = "bathsalary";
    /**
     * Stored value for the non-batch option of the Shanghai batch switch, and that switch's
     * default, so isShangHaiPaybatch stays false unless "shanghaiPayBatch" is selected.
     */
    public static final String NORMALPAY = "normalpay";
    /**
     * Used as the key of the receipt push setting, so other code can refer to that key through
     * this constant.
     */
    public static final String IS_PUSHED_FROM_MASTER = "isPushedFromMaster";


    /**
     * Multi-valued list of group account numbers, bounded by minValueNum 0 and maxValueNum 200,
     * and returned whole by getCompanyAccountPool. isGroupAcntPoolTransfer needs both the payer
     * and the payee account in this list, matched ignoring case, before it reports a group-pool
     * transfer.
     */
    private static final PropertyConfigItem ABC_DC_GroupAcntPool = PropertyConfigItem.builder()
            .key("ABC_DC_GroupAcntPool")
            .mlName(new MultiLangEnumBridge("集团账户池", "BankBusinessConfig_0", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("集团账户进行付款，先与集团账户池账号进行匹配来判断走哪个接口。", "BankBusinessConfig_1", "ebg-aqap-banks-abc-dc")))
            .minValueNum(0)
            .maxValueNum(200)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * List of internal settlement account numbers with the same 0 to 200 bounds. In this class it
     * is read only through getInnerAcntPool by isInnerPoolTransfer, where only the payee side
     * being in the list makes a payment count as an inner-pool transfer.
     */
    private static final PropertyConfigItem ABC_DC_InnerAcntPool = PropertyConfigItem.builder()
            .key("ABC_DC_InnerAcntPool")
            .mlName(new MultiLangEnumBridge("农行内部结算账号池", "BankBusinessConfig_2", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("农行内部结算账号池，结算账号对此类账号付款时,即使同是农行也需要设置跨行标识。", "BankBusinessConfig_3", "ebg-aqap-banks-abc-dc")))
            .minValueNum(0)
            .maxValueNum(200)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * List of note-pool member entries. getNotePoolInfo finds an entry by checking whether it
     * starts with the member name, and setNotePoolMembersInfo replaces the whole list at once.
     */
    private static final PropertyConfigItem ABC_DC_NotePoolInfo = PropertyConfigItem.builder()
            .key("ABC_DC_NotePoolInfo")
            .mlName(new MultiLangEnumBridge("农行电票集团成员信息池", "BankBusinessConfig_4", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("配置农行持票成员名称与id，在做票据池交易时需要。与农行签约票据池业务农行提供id。", "BankBusinessConfig_5", "ebg-aqap-banks-abc-dc")))
            .minValueNum(0)
            .maxValueNum(200)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * The two display names pair by position with ABC_DC_FRONT and ABC_EB_FRONT, so the first
     * label stores "front_abc_dc". Swapping the order of one list without the other would save the
     * wrong front machine. The setting is required and defaults to the DC front.
     */
    private static final PropertyConfigItem ABC_DC_FRONTSWITCH = PropertyConfigItem.builder()
            .key("ABC_DC_FRONTSWITCH")
            .mlName(new MultiLangEnumBridge("农行前置机配置", "BankBusinessConfig_6", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("当银行前置机切换时需要,将此配置成相应的前置机。", "BankBusinessConfig_7", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("农行公网版前置机（ABC_DC）", "BankBusinessConfig_8", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("农行直联版前置机（ABC_EB）", "BankBusinessConfig_9", "ebg-aqap-banks-abc-dc")))
            .sourceValues(Lists.newArrayList(BankBusinessConfig.ABC_DC_FRONT, BankBusinessConfig.ABC_EB_FRONT))
            .defaultValues(Lists.newArrayList(BankBusinessConfig.ABC_DC_FRONT))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Here the stored values are the same as the shown names. isUseCQRT71 compares them ignoring
     * case, so the default "CQRT71" gives true and "CQRT04" gives false.
     */
    private static final PropertyConfigItem abc_dc_payStateTrans = PropertyConfigItem.builder()
            .key("abc_dc_payStateTrans")
            .mlName(new MultiLangEnumBridge("同步接口选择", "BankBusinessConfig_10", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("同步接口选择：", "BankBusinessConfig_74", "ebg-aqap-banks-abc-dc"),
            		new MultiLangEnumBridge("1)CQRT04：CQRT04交易(非落地)，银行未提供交易失败的状态码，建议切换CQRT71使用", "BankBusinessConfig_75", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)CQRT71：CQRT71交易，默认方式", "BankBusinessConfig_13", "ebg-aqap-banks-abc-dc")))
            .sourceNames(Lists.newArrayList("CQRT04", "CQRT71"))
            .sourceValues(Lists.newArrayList("CQRT04", "CQRT71"))
            .defaultValues(Lists.newArrayList("CQRT71"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * The display names, values and default come from the lists mlFalseTrueCN, falseTrueEN and
     * defaultFalse inherited from the superclass. isAddKDFlagToPay reads this setting with
     * getCurrentValueAsBoolean instead of comparing strings.
     */
    private static final PropertyConfigItem abc_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("abc_dc_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_14", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款，影响:电子回单摘要会附带KD标记，付款摘要长度增加):", "BankBusinessConfig_76", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记，默认方式;", "BankBusinessConfig_77", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记.", "BankBusinessConfig_78", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * The stored values "AllocationToCompany" and "Allocation" pair by position with the inherited
     * mlTrueFalseCN names. The category is ALLOCATION_PAY_PARAM rather than PAY_BIZ_PARAM. The
     * default "Allocation" makes isAllocationToCompanyPay return false.
     */
    private static final PropertyConfigItem ABC_DC_ISALLOCATIONTOCOMPANY = PropertyConfigItem.builder()
            .key("abc_dc_isAllocationToCompany")
            .mlName(new MultiLangEnumBridge("划拨是否需要走普通支付", "BankBusinessConfig_18", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("划拨(自主归集 (CFRT00交易))是否需要走普通支付(汇兑-单笔对公 (CFRT02交易)，汇兑-单笔对私 (CFRT21交易)):", "BankBusinessConfig_79", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)是 ：划拨走普通支付;", "BankBusinessConfig_80", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)否 ：划拨不走普通支付，默认方式.", "BankBusinessConfig_81", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(Lists.newArrayList("AllocationToCompany", "Allocation"))
            .defaultValues(Lists.newArrayList("Allocation"))
            .type(BankPropertyConfigType.ALLOCATION_PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Hidden through isHide(true) but still required, so the default NORMALPAY applies unless the
     * stored value is changed. Only "shanghaiPayBatch", ignoring case, makes isShangHaiPaybatch
     * true.
     */
    private static final PropertyConfigItem ABC_DC_ISSHANGHAIPAYBATCH = PropertyConfigItem.builder()
            .key("abc_dc_isShangHaiPaybatch")
            .mlName(new MultiLangEnumBridge("是否需要走上海农行批量代发接口", "BankBusinessConfig_22", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否需要走上海农行批量代发接口:", "BankBusinessConfig_82", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)是 ：上海农行批量代发[SH04]，该接口只支持上海农行的同行支付;", "BankBusinessConfig_83", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)否 ：普通支付，默认方式", "BankBusinessConfig_25", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(Lists.newArrayList("shanghaiPayBatch", NORMALPAY))
            .defaultValues(Lists.newArrayList(NORMALPAY))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .isHide(true)
            .mustInput(true)
            .build();

    /**
     * Only the stored value "batch", ignoring case, makes isTrans2Batch true. The default
     * "single", or any other value, keeps normal payments off the batch interface.
     */
    private static final PropertyConfigItem ABC_DC_ISTRANS2BATCHPAY = PropertyConfigItem.builder()
            .key("abc_dc_istrans2batchpay")
            .mlName(new MultiLangEnumBridge("普通支付是否需要走批量接口。", "BankBusinessConfig_26", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("普通支付是否需要走批量接口(IBBF02、IBBF01)，批量接口需要与银行开通:", "BankBusinessConfig_84", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)是 ：走批量支付接口;", "BankBusinessConfig_85", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)否 ：不走批量支付，默认方式", "BankBusinessConfig_29", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(Lists.newArrayList("batch", "single"))
            .defaultValues(Lists.newArrayList("single"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * A hidden setting. isUseCFRB18 checks it with Guava Objects.equal, which accepts null and is
     * case-sensitive. A stored "cfrb18" would therefore read as false, while most other switches
     * here ignore case.
     */
    private static final PropertyConfigItem ABC_DC_INCOMEINTERFACE = PropertyConfigItem.builder()
            .key("ABC_DC_INCOMEINTERFACE")
            .mlName(new MultiLangEnumBridge("代扣接口选择", "BankBusinessConfig_30", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代扣接口选择:", "BankBusinessConfig_86", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)CFRT73：单笔代扣 (CFRT73交易)，默认方式", "BankBusinessConfig_87", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)CFRB18：CFRB18交易", "BankBusinessConfig_33", "ebg-aqap-banks-abc-dc")))
            .sourceNames(Lists.newArrayList("CFRT73", "CFRB18"))
            .sourceValues(Lists.newArrayList("CFRT73", "CFRB18"))
            .defaultValues(Lists.newArrayList("CFRT73"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .isHide(true)
            .mustInput(true)
            .build();

    /**
     * Uses the inherited trueFalseEN values with defaultTrue. isCheckThePhoneNumber compares the
     * value with "true" ignoring case, so any stored value other than that means no phone check.
     */
    private static final PropertyConfigItem ABC_DC_INCOMERECINDWAY = PropertyConfigItem.builder()
            .key("ABC_DC_INCOMERECINDWAY")
            .mlName(new MultiLangEnumBridge("代扣接口是否需要校验手机号","BankBusinessConfig_34", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("CFRB18代扣接口付款是否需要校验手机号:", "BankBusinessConfig_88", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)是 ：校验，字段RecInd为1，默认方式", "BankBusinessConfig_89", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)否 ：不校验，字段RecInd为0", "BankBusinessConfig_37", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .isHide(true)
            .build();

    /**
     * Three fixed choices stored as text and returned unparsed by getSalaryBatchSize, so a caller
     * must parse "1000" to get 1000. This is a separate key from SALARY_BATCH_SIZE further down,
     * which is fixed at "100".
     */
    private static final PropertyConfigItem ABC_DC_SALARYBATCHSIZE = PropertyConfigItem.builder()
            .key("ABC_DC_SALARYBATCHSIZE")
            .mlName(new MultiLangEnumBridge("代发工资业务单笔付款笔数上限", "BankBusinessConfig_38", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发工资业务单笔付款笔数上限，默认500:", "BankBusinessConfig_90", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)是 ：校验，字段RecInd为1，默认方式", "BankBusinessConfig_89", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)否 ：不校验，字段RecInd为0", "BankBusinessConfig_37", "ebg-aqap-banks-abc-dc")))
            .sourceNames(Lists.newArrayList("500", "1000", "2000"))
            .sourceValues(Lists.newArrayList("500", "1000", "2000"))
            .defaultValues(Lists.newArrayList("500"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();


    /**
     * Like the other isAccNo(true) items, this sets no type, values or default. Its getter reads
     * it with getCurrentValueWithObjectID(accNo), so there is one value per account number. It is
     * read by getNVoucherType.
     */
    private static final PropertyConfigItem ABC_DC_INCOME_NVOUCHERTYPE = PropertyConfigItem.builder()
            .key("ABC_DC_INCOME_NVOUCHERTYPE")
            .mlName(new MultiLangEnumBridge("合约类型(银行提供，代发接口IBAF04、IBBF01、IBBF02、IBBF23、CFRB18使用)", "BankBusinessConfig_40", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("合约类型(银行提供，代发接口IBAF04、IBBF01、IBBF02、IBBF23、CFRB18使用)", "BankBusinessConfig_40", "ebg-aqap-banks-abc-dc")))
            .isAccNo(true)
            .build();

    /**
     * Per-account contract account number, read by getNFAccNo through the account number.
     */
    private static final PropertyConfigItem ABC_DC_INCOME_NFACCNO = PropertyConfigItem.builder()
            .key("ABC_DC_INCOME_NFACCNO")
            .mlName(new MultiLangEnumBridge("CFRB18合约账号", "BankBusinessConfig_41", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("CFRB18合约账号", "BankBusinessConfig_41", "ebg-aqap-banks-abc-dc")))
            .isAccNo(true)
            .build();

    /**
     * Per-account contract account for the IBBF23 interface, read by getIBBF23NFAccNo. Its
     * contract type is a separate item, ABC_DC_IBBF23_NVOUCHERTYPE, read by getIBBF23NFType.
     */
    private static final PropertyConfigItem ABC_DC_IBBF23_NFACCNO = PropertyConfigItem.builder()
            .key("ABC_DC_IBBF23_NFACCNO")
            .mlName(new MultiLangEnumBridge("IBBF23接口合约账号", "BankBusinessConfig_220", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("他行批量代发接口IBBF23使用的合约账号（94账号）", "BankBusinessConfig_221", "ebg-aqap-banks-abc-dc")))
            .isAccNo(true)
            .build();
    /**
     * Per-account contract account for the IBAF04 interface, read by getIBAF04NFAccNo. It pairs
     * with ABC_DC_IBAF04_NVOUCHERTYPE below.
     */
    private static final PropertyConfigItem ABC_DC_IBAF04_NFACCNO = PropertyConfigItem.builder()
            .key("ABC_DC_IBAF04_NFACCNO")
            .mlName(new MultiLangEnumBridge("IBAF04接口合约账号", "BankBusinessConfig_222", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("农行批量代发接口IBAF04使用的合约账号（94账号）", "BankBusinessConfig_223", "ebg-aqap-banks-abc-dc")))
            .isAccNo(true)
            .build();

    /**
     * Per-account contract type for IBAF04, read by getIBAF04NVoucherType.
     */
    private static final PropertyConfigItem ABC_DC_IBAF04_NVOUCHERTYPE = PropertyConfigItem.builder()
            .key("ABC_DC_IBAF04_NVOUCHERTYPE")
            .mlName(new MultiLangEnumBridge("IBAF04接口合约类型","BankBusinessConfig_224", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("农行批量代发接口IBAF04使用的合约类型（94业务种类）", "BankBusinessConfig_225", "ebg-aqap-banks-abc-dc")))
            .isAccNo(true)
            .build();

    /**
     * Per-account contract type for IBBF23, read by getIBBF23NFType.
     */
    private static final PropertyConfigItem ABC_DC_IBBF23_NVOUCHERTYPE = PropertyConfigItem.builder()
            .key("ABC_DC_IBBF23_NVOUCHERTYPE")
            .mlName(new MultiLangEnumBridge("IBBF23接口合约类型","BankBusinessConfig_226", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("农行批量代发接口IBBF23使用的合约类型（94业务种类）", "BankBusinessConfig_227", "ebg-aqap-banks-abc-dc")))
            .isAccNo(true)
            .build();

    /**
     * isTransCode returns true for the default "TransCode" in any letter case and false for
     * "CCTransCode".
     */
    private static final PropertyConfigItem ABC_DC_PAYTRANSCODE = PropertyConfigItem.builder()
            .key("abc_dc_payTransCode")
            .mlName(new MultiLangEnumBridge("付款交易接口方式code选择", "BankBusinessConfig_42", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款交易接口方式code选择,不同的业务返回的code字段不一样:", "BankBusinessConfig_91", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)TransCode，默认方式 ", "BankBusinessConfig_92", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)CCTransCode", "", "")))
            .sourceNames(Lists.newArrayList("TransCode", "CCTransCode"))
            .sourceValues(Lists.newArrayList("TransCode", "CCTransCode"))
            .defaultValues(Lists.newArrayList("TransCode"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Its key comes from IS_PUSHED_FROM_MASTER, and it sits in the RECEIPT_PARAM category.
     * isPushedFromMaster accepts two forms of a positive value, described there.
     */
    private static final PropertyConfigItem ABC_DC_PUSH_WAY= PropertyConfigItem.builder()
            .key(IS_PUSHED_FROM_MASTER)
            .mlName(new MultiLangEnumBridge("回单是否从总行推送","BankBusinessConfig_45", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("总行文件格式和分行不同：比如总行11123412300001234_20200101_CommonSingle_1.zip，分行20200101.zip。" +
                    "请根据实际情况选择，否则无法解析。","BankBusinessConfig_46", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(Lists.newArrayList(mlTrueFalseCN))
            .sourceValues(Lists.newArrayList(trueFalseEN))
            .defaultValues(Lists.newArrayList(defaultTrue))
            .type(BankPropertyConfigType.RECEIPT_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Offers only the single choice "CFRT03", which is also the default, so the selected salary
     * interface cannot be anything else through this list.
     */
    private static final PropertyConfigItem ABC_DC_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口","BankBusinessConfig_47", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:","BankBusinessConfig_48", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)代发工资-农行账户(CFRT03);","BankBusinessConfig_93", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("代发工资-农行账户(CFRT03)","BankBusinessConfig_50", "ebg-aqap-banks-abc-dc")))
            .sourceValues(Lists.newArrayList("CFRT03"))
            .defaultValues(Lists.newArrayList("CFRT03"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Marked readonly(true) and filled from the inherited true/false lists with defaultTrue.
     */
    private static final PropertyConfigItem ABC_DC_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资","BankBusinessConfig_51", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持同行代发工资:","BankBusinessConfig_52", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)是;","BankBusinessConfig_94", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)否;","BankBusinessConfig_95", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    private static final PropertyConfigItem ABC_DC_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资","BankBusinessConfig_55", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持跨行代发工资:","BankBusinessConfig_56", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)是;","BankBusinessConfig_94", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)否;","BankBusinessConfig_95", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * The per-batch count for salary payments is fixed at the single read-only choice "100". It
     * does not affect ABC_DC_SALARYBATCHSIZE.
     */
    private static final PropertyConfigItem ABC_DC_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数","BankBusinessConfig_57", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发接口每个批次支持的笔数。","BankBusinessConfig_58", "ebg-aqap-banks-abc-dc")))
            .sourceNames(Lists.newArrayList("100"))
            .sourceValues(Lists.newArrayList("100"))
            .defaultValues(Lists.newArrayList("100"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    private static final PropertyConfigItem ABC_DC_SALARY_DETAIL = PropertyConfigItem.builder()
            .key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细。","BankBusinessConfig_59", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银企交易明细是否汇总一条明细:","BankBusinessConfig_60", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充","BankBusinessConfig_61", "ebg-aqap-banks-abc-dc")))
            .sourceValues(Lists.newArrayList("toBeAdd"))
            .defaultValues(Lists.newArrayList("toBeAdd"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    private static final PropertyConfigItem ABC_DC_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细","BankBusinessConfig_62", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("网银交易明细是否汇总一条明细:","BankBusinessConfig_63", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充","BankBusinessConfig_61", "ebg-aqap-banks-abc-dc")))
            .sourceValues(Lists.newArrayList("toBeAdd"))
            .defaultValues(Lists.newArrayList("toBeAdd"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Unlike the inherited lists, the values "true" and "false" are given here and pair with 是 and
     * 否 by position. The default is "false" and the item is not marked mustInput. cqrt71IsFail
     * returns the raw string, so callers have to compare it themselves.
     */
    private static final PropertyConfigItem ABC_DC_CQRT71_PARSER = PropertyConfigItem.builder()
            .key("ABC_DC_CQRT71_PARSER")
            .mlName(new MultiLangEnumBridge("CQRT71交易当银行返回交易拒绝时是否认为交易失败。","BankBusinessConfig_64", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("CQRT71交易当银行返回交易拒绝时是否认为交易失败。","BankBusinessConfig_64", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)否 ：不认为交易失败，状态为交易未确认.默认方式","BankBusinessConfig_96", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)是 ：认为为交易失败.;","BankBusinessConfig_67", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是","BankBusinessConfig_68", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("否","BankBusinessConfig_69", "ebg-aqap-banks-abc-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * Hidden item that uses the CLICK_TEXT input type and sets no values or default.
     */
    private static final PropertyConfigItem ABC_DC_DetailDesc = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值。","BankBusinessConfig_70", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值。","BankBusinessConfig_70", "ebg-aqap-banks-abc-dc")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .isHide(true)
            .build();


    /**
     * Public, unlike the other items, so other classes can reach the item itself. It sets no
     * category type. isWaitFlag needs the exact lowercase "true".
     */
    public final static PropertyConfigItem abc_dc_agent_waitFlag = PropertyConfigItem.builder()
            .key("abc_dc_agent_waitFlag")
            .mlName(new MultiLangEnumBridge("代理支付是否落地。","BankBusinessConfig_99", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代理支付是否落地:","BankBusinessConfig_100", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("1)是 ：落地，默认方式","BankBusinessConfig_101", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("2)否 ：不落地","BankBusinessConfig_102", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .mustInput(true)
            .build();


    /**
     * The two stored codes pair by position with the two labels. It sits in the BAL_DETAIL_PARAM
     * category and defaults to "CQRA10". getDetailChoose returns the code string as it is.
     */
    private static final PropertyConfigItem ABC_DC_DETAIL_SELECT = PropertyConfigItem.builder()
            .key("abc_dc_detail_select")
            .mlName(new MultiLangEnumBridge("交易明细接口选择", "BankBusinessConfig_250", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细查询默认使用CQRA10，如签约多级账簿功能请使用接口CQRA18。", "BankBusinessConfig_251", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("交易明细查询CQRA10", "BankBusinessConfig_252", "ebg-aqap-banks-abc-dc"),
            		new MultiLangEnumBridge("交易明细查询（含账簿号）CQRA18", "BankBusinessConfig_253", "ebg-aqap-banks-abc-dc")))
            .sourceValues(Lists.newArrayList("CQRA10", "CQRA18"))
            .defaultValues(Lists.newArrayList("CQRA10"))
            .mustInput(true)
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName())
            .build();

    /**
     * Per-account sub-account number, read by getZZHXH through the account number.
     */
    private static final PropertyConfigItem ABC_DC_ZZHXH = PropertyConfigItem.builder()
            .key("ABC_DC_ZZHXH")
            .mlName(new MultiLangEnumBridge("子账户序号", "", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("定期户、通知存款户查询余额时需要，有则填，无则空。", "", "ebg-aqap-banks-abc-dc"))).isAccNo(true).build();

    public static String getZZHXH(String accNo) {
        return ABC_DC_ZZHXH.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account switch that takes a single description bridge instead of a list.
     * isQueryDepositBal treats only the exact string "true" as yes.
     */
    private static final PropertyConfigItem abc_dc_QueryDepositBalance = PropertyConfigItem.builder()
            .key("abc_dc_QueryDepositBalance")
            .mlName(new MultiLangEnumBridge("是否需要查询上存余额", "BankBusinessConfig_15", "ebg-aqap-banks-abc-dc"))
            .mlDesc(new MultiLangEnumBridge("是否需要查询上存余额", "BankBusinessConfig_15", "ebg-aqap-banks-abc-dc"))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .isAccNo(true)
            .mustInput(true)
            .build();

    /**
     * The thirteen display names pair by position with the thirteen stored codes. The default "D0"
     * is the second code, so it matches the second label. Adding a type means inserting into both
     * lists at the same index. This item is per account and optional.
     */
    private static final PropertyConfigItem ABC_DC_OVERSEA_ACCTYPE = PropertyConfigItem.builder()
            .key("ABC_DC_OVERSEA_ACCTYPE")
            .mlName(new MultiLangEnumBridge("外币账户类型","BankBusinessConfig_200", "ebg-aqap-banks-abc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("外币账户类型","BankBusinessConfig_200", "ebg-aqap-banks-abc-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("结售汇户","BankBusinessConfig_201", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("现汇户","BankBusinessConfig_202", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("待核查户","BankBusinessConfig_203", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("资本户","BankBusinessConfig_204", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("外债户","BankBusinessConfig_205", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("外债户1","BankBusinessConfig_206", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("外债户2","BankBusinessConfig_207", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("外债户3","BankBusinessConfig_208", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("保证金户","BankBusinessConfig_209", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("贷款专户","BankBusinessConfig_210", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("其他账户","BankBusinessConfig_211", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("国际主账户","BankBusinessConfig_212", "ebg-aqap-banks-abc-dc"),
                    new MultiLangEnumBridge("国内主账户","BankBusinessConfig_213", "ebg-aqap-banks-abc-dc")))
            .sourceValues(Lists.newArrayList("01","D0","D1","D2","D3","D4","D5","D6","D7","D8","G5","DB","DA"))
            .defaultValues(Lists.newArrayList("D0"))
            .isAccNo(true)
            .mustInput(false)
            .build();

    @Override
    public String getBankVersionID() {
        // Fixed identifier of this bank version, the same text the front-machine labels use.
        return "ABC_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the superclass's additional items, chosen by the five flags passed here.
        List<PropertyConfigItem> list = super.getBankAddtionalPropertyConfigItems(true, false, true, true, true);
        // Sets the account-type choices on that list. The four labels pair by position with
        // "normal", "fixed", "aggregators" and "tzck", and isAggregatorsAcnt depends on the
        // "aggregators" value staying spelled this way.
        super.specialAccNoTypeMl(list,
                Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_71", "ebg-aqap-banks-abc-dc"),
                        new MultiLangEnumBridge("定期户", "BankBusinessConfig_72", "ebg-aqap-banks-abc-dc"),
                        new MultiLangEnumBridge("归集户", "BankBusinessConfig_73", "ebg-aqap-banks-abc-dc"),
                        new MultiLangEnumBridge("通知存款户", "", "ebg-aqap-banks-abc-dc")
                ),
                Lists.newArrayList("normal", "fixed", "aggregators", "tzck"));
        // Appends this bank's own items after the base items. A setting declared above only
        // reaches the framework through this list if it is included here.
        list.addAll(Lists.newArrayList(ABC_DC_GroupAcntPool, ABC_DC_InnerAcntPool, ABC_DC_NotePoolInfo, ABC_DC_FRONTSWITCH, abc_dc_isAddKDFlagToPay, abc_dc_payStateTrans,
                ABC_DC_ISALLOCATIONTOCOMPANY, ABC_DC_ISSHANGHAIPAYBATCH, ABC_DC_ISTRANS2BATCHPAY, ABC_DC_INCOMEINTERFACE, ABC_DC_INCOMERECINDWAY, ABC_DC_SALARYBATCHSIZE, ABC_DC_INCOME_NVOUCHERTYPE, ABC_DC_INCOME_NFACCNO,
                ABC_DC_PAYTRANSCODE, ABC_DC_PUSH_WAY, ABC_DC_SALARY_SELECT, ABC_DC_SALARY_SAME_BANK, ABC_DC_SALARY_OTHER_BANK, ABC_DC_SALARY_BATCH_SIZE, ABC_DC_CQRT71_PARSER, ABC_DC_DetailDesc, abc_dc_agent_waitFlag, ABC_DC_IBBF23_NFACCNO,
                ABC_DC_IBAF04_NFACCNO, ABC_DC_IBAF04_NVOUCHERTYPE, ABC_DC_DETAIL_SELECT,ABC_DC_ZZHXH, abc_dc_QueryDepositBalance,ABC_DC_OVERSEA_ACCTYPE,ABC_DC_IBBF23_NVOUCHERTYPE));
        return list;
    }

    public static String getOverseaAccType(String accNo) {
        // Per-account lookup that returns one of the codes from ABC_DC_OVERSEA_ACCTYPE.
        return ABC_DC_OVERSEA_ACCTYPE.getCurrentValueWithObjectID(accNo);
    }

    public static String getDetailChoose() {
        // Returns "CQRA10" or "CQRA18" as stored, for the caller to choose the detail query
        // interface.
        return ABC_DC_DETAIL_SELECT.getCurrentValue();
    }

    public static boolean isAddKDFlagToPay() {
        return abc_dc_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }


    /**
     * 获取集团账户池
     */
    public static List<String> getCompanyAccountPool() {
        // Returns the whole configured list of group accounts, which isGroupAcntPoolTransfer
        // scans.
        return ABC_DC_GroupAcntPool.getCurrentValues();
    }

    /**
     * 得到内部结算账号池
     */
    public static List<String> getInnerAcntPool() {
        return ABC_DC_InnerAcntPool.getCurrentValues();
    }

    /**
     * 获取电票集团成员信息池
     */
    public static List<String> getNotePoolMembersInfo() {
        return ABC_DC_NotePoolInfo.getCurrentValues();
    }

    public static void setNotePoolMembersInfo(String[] temp) {
        // Arrays.asList wraps temp in a fixed-size list backed by the array, and that list
        // replaces all current entries at once. A null array throws before anything is stored.
        ABC_DC_NotePoolInfo.setCurrentValues(Arrays.asList(temp));
    }

    /**
     * 查询电票成员信息
     */
    public static String getNotePoolInfo(String memberName) {
        // Starts as an empty string, which is what the method returns when no entry matches.
        String result = "";
        List<String> membersInfos = ABC_DC_NotePoolInfo.getCurrentValues();
        // The loop does not stop at a match, so the last matching entry wins. With memberName "A"
        // and the entries "A,1" then "AB,2", both start with "A" and "AB,2" is returned.
        for (String info : membersInfos) {
            if (info.startsWith(memberName)) {
                result = info;
            }
        }
        return result;
    }

    /**
     * 获取前置机配置
     */
    public static String getABC_DC_Front() {
        return ABC_DC_FRONTSWITCH.getCurrentValue();
    }

    /**
     * 同步接口是否使用CQRT71
     */
    public static boolean isUseCQRT71() {
        // The default "CQRT71" gives true, and "CQRT04" gives false.
        return "CQRT71".equalsIgnoreCase(abc_dc_payStateTrans.getCurrentValue());
    }

    public static Map<String, String> getBankChargeConfig() {
        Map<String, String> absMap = new HashMap<String, String>(16);
        return absMap;
    }

    /**
     * 是否是内部账户池转账
     */
    public static boolean isInnerPoolTransfer(String payAccount, String payeeAccount) {
        // The pool is read fresh on each call, so a change to the setting takes effect on the next
        // payment.
        List<String> innerAcntPool = BankBusinessConfig.getInnerAcntPool();
        // When both accounts are in the pool the result is false. With the pool ["X"], the pair
        // ("X","X") gives false, ("Y","X") gives true and ("X","Y") gives false.
        if (matchFromArray(innerAcntPool, payAccount) && matchFromArray(innerAcntPool, payeeAccount)) {
            return false;
        } else if (matchFromArray(innerAcntPool, payeeAccount)) {
            return true;
        }
        return false;
    }

    /**
     * 判断账号是否在列表中（忽略大小写）
     */
    private static boolean matchFromArray(List<String> array, String target) {
        // Linear scan ignoring case. An empty list gives false, and a null target never matches
        // because equalsIgnoreCase(null) returns false.
        for (String key : array) {
            if (key.equalsIgnoreCase(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 划拨是否需要走普通支付
     */
    public static boolean isAllocationToCompanyPay() {
        // Only the stored value "AllocationToCompany" sends allocations through normal payment,
        // and the default "Allocation" does not.
        return "AllocationToCompany".equalsIgnoreCase(ABC_DC_ISALLOCATIONTOCOMPANY.getCurrentValue());
    }

    /**
     * 是否需要走上海农行的批量代发接口,银行提供，但只支持上海的同行才能支付，所以默认false
     */
    public static boolean isShangHaiPaybatch() {
        return "shanghaiPayBatch".equalsIgnoreCase(ABC_DC_ISSHANGHAIPAYBATCH.getCurrentValue());
    }

    /**
     * 普通支付是否需要走批量接口
     */
    public static boolean isTrans2Batch() {
        return "batch".equalsIgnoreCase(ABC_DC_ISTRANS2BATCHPAY.getCurrentValue());
    }

    /**
     * 是否使用CFRB18代扣接口
     */
    public static boolean isUseCFRB18() {
        // Exact, case-sensitive and null-safe comparison, unlike the equalsIgnoreCase checks used
        // in the rest of this class.
        return Objects.equal("CFRB18", ABC_DC_INCOMEINTERFACE.getCurrentValue());
    }

    /**
     * 代扣接口付款是否需要校验手机号
     */
    public static boolean isCheckThePhoneNumber() {
        // With the default true value, CFRB18 collection payments ask for the phone check.
        return "true".equalsIgnoreCase(ABC_DC_INCOMERECINDWAY.getCurrentValue());
    }

    /**
     * cqrt71交易当银行返回交易拒绝时是否认为交易失败
     */
    public static String cqrt71IsFail() {
        // Returns the raw "true" or "false" text, not a boolean.
        return ABC_DC_CQRT71_PARSER.getCurrentValue();
    }

    /**
     * 代发工资业务单笔付款笔数上限
     */
    public static String getSalaryBatchSize() {
        // Returns "500", "1000" or "2000" as text, and parsing it is left to the caller.
        return ABC_DC_SALARYBATCHSIZE.getCurrentValue();
    }

    public static String getNVoucherType(String accNo) {
        // Value is held per account, keyed by accNo, and not shared across accounts.
        return ABC_DC_INCOME_NVOUCHERTYPE.getCurrentValueWithObjectID(accNo);
    }

    public static String getNFAccNo(String accNo) {
        return ABC_DC_INCOME_NFACCNO.getCurrentValueWithObjectID(accNo);
    }

    public static String getIBBF23NFAccNo(String accNo) {
        // The IBBF23 contract account and contract type are read from two separate per-account
        // items, so both must be filled for the same account.
        return ABC_DC_IBBF23_NFACCNO.getCurrentValueWithObjectID(accNo);
    }

    public static String getIBBF23NFType(String accNo) {
        return ABC_DC_IBBF23_NVOUCHERTYPE.getCurrentValueWithObjectID(accNo);
    }

    public static String getIBAF04NVoucherType(String accNo) {
        // The IBAF04 contract type and contract account come from two separate per-account items,
        // and both must be filled for the same account.
        return ABC_DC_IBAF04_NVOUCHERTYPE.getCurrentValueWithObjectID(accNo);
    }

    public static String getIBAF04NFAccNo(String accNo) {
        return ABC_DC_IBAF04_NFACCNO.getCurrentValueWithObjectID(accNo);
    }

    /**
     * 付款交易接口方式code选择
     */
    public static boolean isTransCode() {
        // Only the default "TransCode", in any letter case, gives true, and "CCTransCode" gives
        // false.
        return "TransCode".equalsIgnoreCase(ABC_DC_PAYTRANSCODE.getCurrentValue());
    }

    public static boolean isGroupAcntPoolTransfer(String payAccount, String payeeAccount) {
        // Uses a raw List, but the pool holds strings.
        List companyAccounts = BankBusinessConfig.getCompanyAccountPool();
        // Both accounts must be in the group pool. With the pool ["A","B"], ("a","B") gives true
        // because matching ignores case, while ("A","C") gives false.
        if (matchFromArray(companyAccounts, payAccount) && matchFromArray(companyAccounts, payeeAccount)) {
            return true;
        }
        return false;
    }

    public static boolean isPushedFromMaster() {
        // True when the stored value equals PropertiesConstants.getValue("YES") ignoring case, or
        // when getCurrentValueAsBoolean reads it as true, so either stored form of yes counts as a
        // head-office push.
        return PropertiesConstants.getValue("YES").equalsIgnoreCase(ABC_DC_PUSH_WAY.getCurrentValue())||ABC_DC_PUSH_WAY.getCurrentValueAsBoolean();
    }

    public static boolean isAggregatorsAcnt(String accNo) {
        // Reads the account type set through the choices built in getAllPropertyConfigItems and
        // matches "aggregators" ignoring case.
        return "aggregators".equalsIgnoreCase(BankPropertyConfig.getAccNoType(accNo));
    }

    public static boolean isWaitFlag() {
        // Case-sensitive exact match, so only the lowercase "true" means the agent payment waits
        // to be landed.
        return "true".equals(abc_dc_agent_waitFlag.getCurrentValue());
    }

    public static boolean isQueryDepositBal(String accNo) {
        // Read per account number, and only the exact string "true" turns the deposit balance
        // query on.
        return "true".equals(abc_dc_QueryDepositBalance.getCurrentValueWithObjectID(accNo));
    }

    @Override
    public List<LinkPayConfig> getLinkPayConfigs() {
        // Returns a new list holding the two link-payment modes on every call.
        return Lists.newArrayList(LinkPayConfig.ALLOCATION_AND_PAY, LinkPayConfig.NATIVE_LINK_PAY);
    }
}
