/*
 * Defines the bank-level business settings of a bank plugin as PropertyConfigItem objects and
 * assembles them into the item lists a bank version exposes. Most items are static constants, each
 * built once with a key, multi-language labels, allowed values and defaults. LINK_PAY_CONFIG_ITEM
 * is the exception: it is built once per instance from getLinkPayConfigs(). The
 * getBankAddtionalPropertyConfigItems overloads and getEcnyBankAddtionalPropertyConfigItems start
 * from a fixed set of items, then drop or append items according to their flags, isForeignBank()
 * and getLinkPayConfigs(). Static accessors read current values through
 * getCurrentValueWithObjectID, keyed by a bank version ID or an account number. The bank version
 * ID comes from EBContext when one is present, otherwise from the value stored with
 * setBankVersionID.
 */
package kd.ebg.aqap.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.utils.MultiLangCommon;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lang.MultiLang;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StrUtil;

public abstract class BankPropertyConfig implements PropertyConfig {

    public static final String EnterpriseCode = "EnterpriseCode";

    /**
     * Item keys passed to key(...) below and listed in readOnlyBankConfigKeys; changing a string
     * here changes the key its item is identified and looked up by.
     */
    public static final String bankAccType = "bank_accType";
    public static final String bankIsReceipt = "bank_isReceipt";
    public static final String bankAreaCode = "bank_area_code";
    public static final String bankCnap = "bank_cnap";
    public static final String bankSwiftCode = "bank_swift_code";
    public static final String detailSearchDate = "detail_search_date";
    public static final String detailUniqueRuleShow = "detail_unique_rule_show";
    public static final String accnoSearchLimit = "accno_search_limit";
    public static final String detailNoteSelect = "detail_note_select";
    public static final String detailNoteSelectDetail = "detail_note_select_detail";
    /**
     * Key of LINK_PAY_CONFIG_ITEM.
     */
    public static final String LINK_PAY_CONFIG = "LINK_PAY_CONFIG";
    public static final String bankIsNote = "bank_isNote";
    /**
     * Keys of the wallet type and level items, which only getEcnyBankAddtionalPropertyConfigItems
     * includes.
     */
    public static final String accEcnyType = "bank_ecny_type";
    public static final String accEcnyLevel = "bank_ecny_level";

    /**
     * Key of IS_OPEN_PAY_FOR_SALARY_CONFIG; the list builders drop that item by this key when
     * supportSalary is false.
     */
    public static final String IS_OPEN_PAY_FOR_SALARY = "IS_OPEN_PAY_FOR_SALARY";

    //代发工资相关
    public static final String SALARY_SELECT = "SALARY_SELECT";
    public static final String SALARY_SAME_BANK = "SALARY_SAME_BANK";
    public static final String SALARY_OTHER_BANK = "SALARY_OTHER_BANK";
    public static final String SALARY_BATCH_SIZE = "SALARY_BATCH_SIZE";
    public static final String SALARY_DETAIL = "SALARY_DETAIL";
    public static final String SALARY_DETAIL_BANK = "SALARY_DETAIL_BANK";

    public static final String CLOUD_TYPE = "CLOUD_TYPE";

    /**
     * Stored values for CLOUD_TYPE; the bridges below hold display labels, and S, N and Y share
     * their suffix with these value constants.
     */
    public static final String CLOUD_TYPE_S = "SAAS";
    public static final String CLOUD_TYPE_N = "NORMAL";
    public static final String CLOUD_TYPE_Y = "PRE";
    /**
     * Built during class initialization by private factories that only construct new bridges and
     * read no other static field, so their order among the static fields does not matter.
     */
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_S = getCLOUD_TYPE_KEY_S();
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_N = getCLOUD_TYPE_KEY_N();
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_Y = getCLOUD_TYPE_KEY_Y();
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_F = getCLOUD_TYPE_KEY_F();
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_A = getCLOUD_TYPE_KEY_A();

    /**
     * Public and mutable: isReadOnlyWhenBillEdit reads whatever this list holds at call time, so
     * adding or removing a key changes its answer for every caller.
     */
    public static List<String> readOnlyBankConfigKeys = Lists.newArrayList(bankAccType, bankIsReceipt, bankCnap, bankSwiftCode,bankIsNote);

    /**
     * 账号类别、电子回单标识、联行号、swift区分外围电子
     */
    public static boolean isReadOnlyWhenBillEdit(String key) {
        // Case-insensitive match, so "BANK_ISRECEIPT" also matches; a null key matches nothing and
        // the method returns false.
        for (String bankConfigKey : readOnlyBankConfigKeys) {
            if (bankConfigKey.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each factory returns a new bridge made of default text, resource key and resource project,
     * and each is called once for its constant.
     */
    private static MultiLangEnumBridge getCLOUD_TYPE_KEY_S() {
        return new MultiLangEnumBridge("saas模式云直联", "BankPropertyConfig_0", "ebg-aqap-common");
    }

    private static MultiLangEnumBridge getCLOUD_TYPE_KEY_F() {
        return new MultiLangEnumBridge("有前置机模式", "BankPropertyConfig_15", "ebg-aqap-common");
    }

    private static MultiLangEnumBridge getCLOUD_TYPE_KEY_A() {
        return new MultiLangEnumBridge("openapi模式", "BankPropertyConfig_16", "ebg-aqap-common");
    }

    private static MultiLangEnumBridge getCLOUD_TYPE_KEY_N() {
        return new MultiLangEnumBridge("标准模式云直联。", "BankPropertyConfig_1", "ebg-aqap-common");
    }

    private static MultiLangEnumBridge getCLOUD_TYPE_KEY_Y() {
        return new MultiLangEnumBridge("有前置机模式云直连", "BankPropertyConfig_2", "ebg-aqap-common");
    }

    /**
     * Stores the version ID used by getBankVersionID and getConfigName, and by getPropertyConfigID
     * only when no EBContext exists.
     */
    @Override
    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionID() {
        return this.bankVersionID;
    }

    @Override
    public final PropertyName getPropertyName() {
        return PropertyName.BANK_BUSINESS;
    }

    @Override
    public final String getPropertyConfigID() {
        // The current EBContext wins over the stored field, so a set bankVersionID is ignored
        // whenever a context exists; with no context the field is returned, which is null if
        // setBankVersionID was never called.
        EBContext context = EBContext.getContext();
        return context != null ? context.getBankVersionID() : getBankVersionID();
    }

    @Override
    public String getConfigName() {
        // Uses the stored field, not EBContext, so it can name a different version than
        // getPropertyConfigID while a context is active; an unset field is formatted as "null".
        return String.format(ResManager.loadKDString("银行业务配置，银行版本号:%s。", "BankPropertyConfig_61", "ebg-aqap-common"), getBankVersionID());
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("银行插件层面业务配置。", "BankPropertyConfig_3", "ebg-aqap-common");
    }

    /**
     * Non-final default. A subclass returning true moves the list builders to the foreign path,
     * which keeps the foreign anti-duplication item and drops items flagged isHideForForeignBank.
     */
    @Override
    public boolean isForeignBank() {
        return false;
    }

    /**
     * Maps each code through MultiLang in input order, so the result lines up index by index with
     * the code list used as sourceValues; a null list throws NullPointerException in the for-each.
     */
    public static List<MultiLangEnumBridge> getAccountTypeMlNameList(List<String> itemList) {
        List<MultiLangEnumBridge> accountTypeList = new ArrayList<>(16);
        for (String item : itemList) {
            accountTypeList.add(MultiLang.getMlAccountType(item));
        }

        return accountTypeList;
    }

    /**
     * Plain-string counterpart of getAccountTypeMlNameList, with the same index alignment with the
     * codes passed in.
     */
    public static List<String> getAccountTypeNameList(List<String> itemList) {
        List<String> accountTypeList = new ArrayList<>(16);
        for (String item : itemList) {
            accountTypeList.add(MultiLang.getAccountType(item));
        }

        return accountTypeList;
    }

    /**
     * Returns a new list on each call, so the three calls in ALL_BANK_ACC_TYPE get separate but
     * equal lists whose shared order keeps names, ml names and values aligned.
     */
    private static List<String> getAccountTypeList() {
        return Lists.newArrayList(new String[]{"normal", "caizi", "vcp", "fixed", "cashpool", "notice", "vitual", "mutilevel"});
    }

    /**
     * Public on/off item, defaulting from defaultFalse and checked with notNull; isBankShareLock
     * reads it by bank version ID.
     */
    public static final PropertyConfigItem BANK_SHARE_DLOCK = PropertyConfigItem.builder().key("bank_share_dlock")
            .mlName(new MultiLangEnumBridge("银行前置机共用开关", "BankPropertyConfig_4", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银行前置机共用开关，用于相同集群下不同数据中心的银行前置机共用：", "BankPropertyConfig_62", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1)开启：群集内银行前置机共用开启； ", "BankPropertyConfig_63", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2)关闭：群集内银行前置机共用关闭。", "BankPropertyConfig_7", "ebg-aqap-common")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")))
            .sourceValues(trueFalseEN).defaultValues(defaultFalse).mustInput(Boolean.TRUE)
            .checkers(Lists.newArrayList(notNull)).build();

    /**
     * The pay and query switches share the SAFE_PREVENT_DUP type group with the anti-duplication
     * items, and both default from defaultTrue, unlike BANK_SHARE_DLOCK.
     */
    private static final PropertyConfigItem BANK_PAY_ALLOW = PropertyConfigItem.builder().key("bank_pay_allow").
            mlName(new MultiLangEnumBridge("银行支付通道开关", "BankPropertyConfig_10", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银行支付通道开关，用于支付、境外支付和查询支付状态：", "BankPropertyConfig_64", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1)开启：允许接收业务端发起的支付和查询支付指令，并允许提交到银行；", "BankPropertyConfig_65", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2)关闭：拒绝接收业务端发起的支付和查询支付指令，并禁止提交到银行。", "BankPropertyConfig_66", "ebg-aqap-common")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue).mustInput(Boolean.TRUE)
            .checkers(Lists.newArrayList(notNull))
            .type(BankPropertyConfigType.SAFE_PREVENT_DUP.getName())
            .build();

    /**
     * Same shape as BANK_PAY_ALLOW but read by isBankQueryAllow.
     */
    private static final PropertyConfigItem BANK_QUERY_ALLOW = PropertyConfigItem.builder().key("bank_query_allow").
            mlName(new MultiLangEnumBridge("银行非支付通道开关", "BankPropertyConfig_14", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银行非支付通道开关，用于非支付类型业务：", "BankPropertyConfig_67", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1)开启：允许接收业务端发起的非支付类型指令，并允许提交到银行；", "BankPropertyConfig_68", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2)关闭：拒绝接收业务端发起的非支付类型指令，并禁止提交到银行。", "BankPropertyConfig_69", "ebg-aqap-common")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue).mustInput(Boolean.TRUE)
            .checkers(Lists.newArrayList(notNull))
            .type(BankPropertyConfigType.SAFE_PREVENT_DUP.getName())
            .build();

    /**
     * The domestic and foreign anti-duplication items use the same name and description resources
     * but have different keys and defaults: defaultFalse here, defaultTrue for the foreign one.
     * Every list builder keeps exactly one of the two, chosen by isForeignBank().
     */
    private static final PropertyConfigItem ANTI_DUPLICATION_PAYMENT = PropertyConfigItem.builder().key("anti_duplication_payment").
            mlName(new MultiLangEnumBridge("业务单据防重付款验证开关", "BankPropertyConfig_230523_1", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("业务单据提交银企防重复验证开关：在同一天内，单据在提交银企付款时，银企会对已经存在的并且状态为非失败状态的全部付款请求进行重复性校验，如果存在付款账号、付款币种、付款金额、收款账号、付款附言五个信息完全相同的付款请求，但是付款批次号不一致的付款记录，系统判断两笔付款请求重复。", "BankPropertyConfig_230523_2", "ebg-aqap-common")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse).mustInput(Boolean.TRUE)
            .checkers(Lists.newArrayList(notNull))
            .type(BankPropertyConfigType.SAFE_PREVENT_DUP.getName())
            .build();
    private static final PropertyConfigItem ANTI_DUPLICATION_FOREIGN_PAYMENT = PropertyConfigItem.builder()
            .key("anti_duplication_foreign_payment").
            mlName(new MultiLangEnumBridge("业务单据防重付款验证开关", "BankPropertyConfig_230523_1", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("业务单据提交银企防重复验证开关：在同一天内，单据在提交银企付款时，银企会对已经存在的并且状态为非失败状态的全部付款请求进行重复性校验，如果存在付款账号、付款币种、付款金额、收款账号、付款附言五个信息完全相同的付款请求，但是付款批次号不一致的付款记录，系统判断两笔付款请求重复。", "BankPropertyConfig_230523_2", "ebg-aqap-common")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue).mustInput(Boolean.TRUE)
            .checkers(Lists.newArrayList(notNull))
            .type(BankPropertyConfigType.SAFE_PREVENT_DUP.getName())
            .build();

    /**
     * Integer item with a minimum of 0 and a default of "0". getAntiDuplicationPaymentAmount
     * returns it as a raw string, so comparing it with a payment amount is left to the caller.
     */
    private static final PropertyConfigItem ANTI_DUPLICATION_PAYMENT_AMOUNT = PropertyConfigItem.builder()
            .key("anti_duplication_payment_amount").
            mlName(new MultiLangEnumBridge("防重复验证单据金额", "BankPropertyConfig_230523_3", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("当业务单据防重付验证开关为是，则在校验是否重复时，需要判断付款请求的金额是否在该配置项范围内，如果在该配置项范围内则不进行单据防重校验，如果大于该金额则进行单据防重校验；", "BankPropertyConfig_230523_5", "ebg-aqap-common"),
                    new MultiLangEnumBridge("默认防重付校验金额为空，即0，所有付款单据提交都需要进行校验。", "BankPropertyConfig_230523_6", "ebg-aqap-common")))
            .set2Integer()
            .set2MinValueNum(0)
            .defaultValues(Lists.newArrayList("0"))
            .type(BankPropertyConfigType.SAFE_PREVENT_DUP.getName())
            .build();

    /**
     * Free-text item with no source values or default; getExplanationSpecialCharPool reads it as a
     * list through the plural accessor.
     */
    private static final PropertyConfigItem EXPLANATION_SPECIAL_CHAR_POOL = PropertyConfigItem.builder()
            .key("explanation_special_char_pool").
            mlName(new MultiLangEnumBridge("付款摘要特殊字符池。", "BankPropertyConfig_18", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("当付款提交银企时，如果摘要字段内包含配置的特殊字符，则提交银企时直接置为提交银企失败状态。请谨慎配置。", "BankPropertyConfig_70", "ebg-aqap-common"),
                    new MultiLangEnumBridge("注意：多个特殊字符，请用英文分号;隔开。", "BankPropertyConfig_71", "ebg-aqap-common"),
                    new MultiLangEnumBridge("规则说明：支持配置特殊字符及字母。", "BankPropertyConfig_72", "ebg-aqap-common")))
            .build();

    /**
     * Offers all eight account type codes with default "normal". Its names and ml names come from
     * the two MultiLang mappers over separate copies of getAccountTypeList, which stay aligned by
     * index with sourceValues.
     */
    private static final PropertyConfigItem ALL_BANK_ACC_TYPE = PropertyConfigItem.builder().key(bankAccType).
            name(ResManager.loadKDString("账户类别", "BankPropertyConfig_22", "ebg-aqap-common")).
            mlName(new MultiLangEnumBridge("账户类别", "BankPropertyConfig_22", "ebg-aqap-common")).
            desc(ResManager.loadKDString("银行账户类别", "BankPropertyConfig_23", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银行账户类别", "BankPropertyConfig_23", "ebg-aqap-common"))).
            sourceNames(getAccountTypeNameList(getAccountTypeList()))
            .mlSourceNames(getAccountTypeMlNameList(getAccountTypeList()))
            .sourceValues(getAccountTypeList())
            .defaultValues(Lists.newArrayList("normal")).isAccNo(true).mustInput(true).build();

    /**
     * Narrow variant offering only "normal". This is the item the list builders include, the one
     * specialAccNoType and specialAccNoTypeMl replace, and the one getAccNoType reads with an
     * account number.
     */
    private static final PropertyConfigItem BANK_ACC_TYPE = PropertyConfigItem.builder().key(bankAccType).
            name(ResManager.loadKDString("账户类别", "BankPropertyConfig_22", "ebg-aqap-common")).
            mlName(new MultiLangEnumBridge("账户类别", "BankPropertyConfig_22", "ebg-aqap-common")).
            desc(ResManager.loadKDString("银行账户类别", "BankPropertyConfig_23", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银行账户类别", "BankPropertyConfig_23", "ebg-aqap-common"))).
            sourceNames(Lists.newArrayList(ResManager.loadKDString("普通类", "BankPropertyConfig_24", "ebg-aqap-common")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankPropertyConfig_24", "ebg-aqap-common")))
            .sourceValues(Lists.newArrayList("normal"))
            .defaultValues(Lists.newArrayList("normal")).isAccNo(true).mustInput(true).build();

    /**
     * Yes/no item with values "true"/"false" and default "false". It is flagged
     * isHideForForeignBank, yet the foreign path of the four- and five-argument builders keeps it
     * when hasReceiptNo is true.
     */
    private static final PropertyConfigItem BANK_IS_RECEIPT = PropertyConfigItem.builder().key(bankIsReceipt).
            mlName(new MultiLangEnumBridge("电子回单账号", "BankPropertyConfig_25", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("电子回单账号：配置为电子回单账号，查询回单时会占用银企接口许可", "BankPropertyConfig_87", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1）是，则该账号为支持电子回单账号，会根据调度执行电子回单查询", "BankPropertyConfig_88", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2）否，则该账号为非电子回单账号，不进行电子回单查询", "BankPropertyConfig_89", "ebg-aqap-common"))).
            mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("是", "BankPropertyConfig_27", "ebg-aqap-common"),
                    new MultiLangEnumBridge("否", "BankPropertyConfig_28", "ebg-aqap-common")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false")).isAccNo(true).mustInput(true).isHideForForeignBank(true).build();

    /**
     * The area code, CNAP and SWIFT items set no source values or defaults and are flagged
     * isHideForForeignBank, so the foreign filter removes any of them present in a list.
     */
    private static final PropertyConfigItem BANK_AREA_CODE = PropertyConfigItem.builder().key(bankAreaCode).
            mlName(new MultiLangEnumBridge("地区码", "BankPropertyConfig_29", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("设置地区码", "BankPropertyConfig_30", "ebg-aqap-common")))
            .isAccNo(true).isHideForForeignBank(true).build();

    private static final PropertyConfigItem BANK_CNAP = PropertyConfigItem.builder().key(bankCnap).
            mlName(new MultiLangEnumBridge("联行号", "BankPropertyConfig_31", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("设置联行号", "BankPropertyConfig_32", "ebg-aqap-common")))
            .isAccNo(true).isHideForForeignBank(true).build();

    private static final PropertyConfigItem BANK_SWIFT_CODE = PropertyConfigItem.builder().key(bankSwiftCode).
            mlName(new MultiLangEnumBridge("SWIFT码", "BankPropertyConfig_33", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("设置SWIFT码。", "BankPropertyConfig_34", "ebg-aqap-common")))
            .isAccNo(true).isHideForForeignBank(true).build();
    /**
     * Package-private account-level free-input item.
     */
    static final PropertyConfigItem COMPNO = PropertyConfigItem.builder().key("compNo").
            mlName(new MultiLangEnumBridge("代发工资单位编号。", "BankPropertyConfig_35", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发工资业务的'单位编号'（银行提供）", "BankPropertyConfig_36", "ebg-aqap-common")))
            .isAccNo(true).isHideForForeignBank(true).build();

    /**
     * Read-only, hidden yes/no item defaulting to "false"; getAccnoSearchLimit returns its raw
     * string for an account number, and callers compare it themselves.
     */
    public static final PropertyConfigItem ACCNO_SEARCH_LIMIT = PropertyConfigItem.builder().key(accnoSearchLimit).
            mlName(new MultiLangEnumBridge("全新苍穹银企云账户。", "BankPropertyConfig_37", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("1)旧银企云切换苍穹银企云时，对于原本不在旧版银企云，但是需要在苍穹版银企云新增的账户，不限制此账户历史交易明细及回单查询。", "BankPropertyConfig_38", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2)对于原本就在旧版银企云的账户，为避免业务系统交易明细及回单重复，不允许查询切换日期之前的交易明细及回单。", "BankPropertyConfig_73", "ebg-aqap-common"),
                    new MultiLangEnumBridge("3)非新旧切换忽略此配置。", "BankPropertyConfig_74", "ebg-aqap-common")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("是", "BankPropertyConfig_27", "ebg-aqap-common"),
                    new MultiLangEnumBridge("否", "BankPropertyConfig_28", "ebg-aqap-common")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .readonly(true)
            .isAccNo(true).isHide(true).build();

    /**
     * Date input with no default and isAccNo(false); getBankDetailSearchDate reads it by bank
     * version ID.
     */
    public static final PropertyConfigItem DETAIL_SEARCH_DATE = PropertyConfigItem.builder().key(detailSearchDate).
            mlName(new MultiLangEnumBridge("回单明细限制查询日期。", "BankPropertyConfig_41", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("旧银企云切换苍穹银企云时设置，避免业务系统历史交易明细及回单重复。", "BankPropertyConfig_42", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1)为空时不限制历史交易明细及回单查询，当有值时，限制当前设置日期之前的交易明细及回单不再查询。", "BankPropertyConfig_75", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2)此配置即新旧银企云切换日期，需与旧版银企云的值保持一致，并且需提前配置好。", "BankPropertyConfig_76", "ebg-aqap-common"),
                    new MultiLangEnumBridge("3)一般建议凌晨切换，对交易明细延时性影响较小。", "BankPropertyConfig_77", "ebg-aqap-common"),
                    new MultiLangEnumBridge("4)建议切换当天将所有旧账户都同步进新版银企云，切换当天后新增到银企云的账户被认为是新账户，将不受此配置项限制，允许查询历史明细及回单。", "BankPropertyConfig_78", "ebg-aqap-common")))
            .isAccNo(false)
            .inputType(ConfigInputType.DATE.getInputType())
            .build();

    /**
     * Read-only text item with no default or options.
     */
    public static final PropertyConfigItem DETAIL_UNIQUE_RULE_SHOW = PropertyConfigItem.builder().key(detailUniqueRuleShow).
            mlName(new MultiLangEnumBridge("交易明细唯一主键组成规则。", "BankPropertyConfig_47", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细唯一主键的规则是与银行方确认并协商后确定的，通过保障交易明细的唯一性来提高交易明细的数据准确性：", "BankPropertyConfig_48", "ebg-aqap-common"),
                    new MultiLangEnumBridge(" 1、存在交易明细唯一主键的银行，其组成规则都会包含付款账号（均为[accNo]字段）和交易日期；", "BankPropertyConfig_79", "ebg-aqap-common"),
                    new MultiLangEnumBridge(" 2、部分银行交易明细返回格式为非json或xml等格式化报文，因为没有字段名称，所以字段名称均为我方自定义；", "BankPropertyConfig_80", "ebg-aqap-common"),
                    new MultiLangEnumBridge(" 3、多个字段之间用分隔符'|'隔断。", "BankPropertyConfig_81", "ebg-aqap-common")))
            .isAccNo(false)
            .inputType(ConfigInputType.TEXT.getInputType()).readonly(true)
            .build();

    /**
     * Options come from mlFalseTrueCN and falseTrueEN, which must stay aligned by index. The item
     * is grouped under PAY_FOR_SALARY_PARAM and is filtered out by key when supportSalary is
     * false.
     */
    public static final PropertyConfigItem IS_OPEN_PAY_FOR_SALARY_CONFIG = PropertyConfigItem.builder()
            .key(IS_OPEN_PAY_FOR_SALARY).
                    mlName(new MultiLangEnumBridge("是否启用代发工资业务。",
                            "BankPropertyConfig_56",
                            "ebg-aqap-common")).
                    mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是：允许业务系统提交代发工资 ；否：拒绝业务系统提交代发工资",
                            "BankPropertyConfig_57", "ebg-aqap-common")))
                    .mlSourceNames(mlFalseTrueCN)
                    .sourceValues(falseTrueEN)
                    .defaultValues(defaultFalse)
                    .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                    .mustInput(true)
                    .build();
    /**
     * Hidden text item with no options or default; every list builder includes it.
     */
    private static final PropertyConfigItem detail_Note_Select_Detail = PropertyConfigItem
            .builder()
            .key(detailNoteSelectDetail)
            .mlName(new MultiLangEnumBridge("交易明细摘要取值详情。", "BankPropertyConfig_58", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值详情。", "BankPropertyConfig_58", "ebg-aqap-common")))
            .isHide(true).inputType(ConfigInputType.TEXT.getInputType()).build();


    /**
     * Factory for the postscript or purpose rule item. The caller supplies the description lines,
     * option labels, stored values and defaults, and sourceList must line up index by index with
     * valList. Each call builds a new item with the same key "postscript_or_purpose", so
     * removePropertyConfigItemByKey with that key removes every such item from a list.
     */
    public static PropertyConfigItem buildPOP(List<MultiLangEnumBridge> descList,
                                              List<MultiLangEnumBridge> sourceList,
                                              List<String> valList,
                                              List<String> defaultList) {
        return PropertyConfigItem.builder()
                .key("postscript_or_purpose")
                .mlName(new MultiLangEnumBridge("付款时附言/摘要上送规则选择", "BankPropertyConfig_100",
                        "ebg-aqap-common"))
                .mlDesc(descList)
                .mlSourceNames(sourceList)
                .sourceValues(valList)
                .defaultValues(defaultList)
                .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
                .mustInput(true).build();
    }

    /**
     * Instance field, not static: it is built when each object is constructed, from what
     * getLinkPayConfigs() returns through the helpers below at that moment, so option order
     * follows that list. It is only appended to lists when isUseLinkPayConfig() is true.
     */
    public final PropertyConfigItem LINK_PAY_CONFIG_ITEM = PropertyConfigItem.builder().key(LINK_PAY_CONFIG).
            mlName(new MultiLangEnumBridge("联动支付方式选择。", "BankPropertyConfig_59", "ebg-aqap-common")).
            mlDesc(getLinkPayConfigMlDesc()).
            mlSourceNames(getLinkPayConfigMlNames())
            .sourceValues(getLinkPayConfigValues())
            .defaultValues(getLinkPayConfigDefaultValue())
            .type(BankPropertyConfigType.LINK_PAY_PARAM.getName())
            .mustInput(true).build();
    /**
     * Account-level yes/no item with no description. The four-argument builder always drops it.
     * The five-argument builder keeps it only when hasNote is true, and never on the foreign path,
     * where isHideForForeignBank removes it.
     */
    private static final PropertyConfigItem BANK_IS_NOTE = PropertyConfigItem.builder().key(bankIsNote).
            mlName(new MultiLangEnumBridge("是否电票账号", "BankPropertyConfig_60", "ebg-aqap-common")).
            mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("是", "BankPropertyConfig_27", "ebg-aqap-common"),
                    new MultiLangEnumBridge("否", "BankPropertyConfig_28", "ebg-aqap-common")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false")).isAccNo(true).mustInput(true).isHideForForeignBank(true).build();

    /**
     * Wallet items whose option names come from MultiLangCommon for each code in order. The
     * description holds one label per code, and each default is the first code of its list.
     */
    static final PropertyConfigItem ACC_ECNY_TYPE = PropertyConfigItem.builder().key(accEcnyType).
            mlName(new MultiLangEnumBridge("钱包类型", "BankPropertyConfig_90", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("对公钱包", "BankPropertyConfig_91", "ebg-aqap-common"),
                    new MultiLangEnumBridge("对公子钱包", "BankPropertyConfig_92", "ebg-aqap-common")))
            .sourceNames(getAccEcnyTypeNameList(getAccEcnyTypeList()))
            .sourceValues(getAccEcnyTypeList())
            .defaultValues(Lists.newArrayList("WT09"))
            .isAccNo(true).mustInput(true).build();
    static final PropertyConfigItem ACC_ECNY_LEVEL = PropertyConfigItem.builder().key(accEcnyLevel).
            mlName(new MultiLangEnumBridge("钱包等级", "BankPropertyConfig_93", "ebg-aqap-common")).
            mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("一类钱包", "BankPropertyConfig_94", "ebg-aqap-common"),
                    new MultiLangEnumBridge("二类钱包", "BankPropertyConfig_95", "ebg-aqap-common"),
                    new MultiLangEnumBridge("三类钱包", "BankPropertyConfig_96", "ebg-aqap-common"),
                    new MultiLangEnumBridge("四类钱包", "BankPropertyConfig_97", "ebg-aqap-common"),
                    new MultiLangEnumBridge("五类钱包", "BankPropertyConfig_98", "ebg-aqap-common")))
            .sourceNames(getAccEcnyLevelNameList(getAccEcnyLevelList()))
            .sourceValues(getAccEcnyLevelList())
            .defaultValues(Lists.newArrayList("WL01"))
            .isAccNo(true).mustInput(true).build();

    /**
     * Returns a new list on each call; its five codes fix the option order and match the five
     * description lines of ACC_ECNY_LEVEL.
     */
    private static List<String> getAccEcnyLevelList() {
        return Lists.newArrayList(new String[]{"WL01", "WL02", "WL03", "WL04", "WL05"});
    }

    /**
     * Returns a new list on each call; its two codes match the two description lines of
     * ACC_ECNY_TYPE.
     */
    private static List<String> getAccEcnyTypeList() {
        return Lists.newArrayList(new String[]{"WT09", "WT10"});
    }

    /**
     * One MultiLangCommon label per code in input order, aligned by index with the codes, like the
     * account type mappers.
     */
    public static List<String> getAccEcnyTypeNameList(List<String> itemList) {
        List<String> accountTypeList = new ArrayList<>(16);
        for (String item : itemList) {
            accountTypeList.add(MultiLangCommon.getAccEcnyType(item));
        }

        return accountTypeList;
    }

    /**
     * Level counterpart of getAccEcnyTypeNameList, with the same in-order, one-label-per-code
     * result.
     */
    public static List<String> getAccEcnyLevelNameList(List<String> itemList) {
        List<String> accountTypeList = new ArrayList<>(16);
        for (String item : itemList) {
            accountTypeList.add(MultiLangCommon.getAccEcnyLevel(item));
        }

        return accountTypeList;
    }

    /**
     * Written only by setBankVersionID and null until then.
     */
    private String bankVersionID;


    /**
     * True only when getLinkPayConfigs() returns a non-null, non-empty list. It decides whether
     * the list builders append LINK_PAY_CONFIG_ITEM and BANK_CNAP, and it calls
     * getLinkPayConfigs() afresh on each use, while LINK_PAY_CONFIG_ITEM stays as built at
     * construction.
     */
    private boolean isUseLinkPayConfig() {
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        boolean flag = linkPayConfigList == null || linkPayConfigList.isEmpty();
        return !flag;
    }

    /**
     * Numbers each config's description from 1, followed by ')', and ends each with CRLF. For two
     * configs described A and B it returns "1)A\r\n2)B\r\n"; for a null list it returns an empty
     * string.
     */
    private String getLinkPayConfigDesc() {
        StringBuilder sb = new StringBuilder();
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if (linkPayConfigList != null) {
            for (int i = 0; i < linkPayConfigList.size(); i++) {
                sb.append(i + 1).append(')').append(linkPayConfigList.get(i).getDesc()).append("\r\n");
            }
        }
        return sb.toString();
    }

    /**
     * Puts a header entry first, then each config's ml description. A null list gives an empty
     * result without the header, but an empty list still gets the header alone.
     */
    private List<MultiLangEnumBridge> getLinkPayConfigMlDesc() {
        List<MultiLangEnumBridge> result = new ArrayList<>(16);
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if (linkPayConfigList != null) {
            result.add(new MultiLangEnumBridge("联动支付方式选择:。", "BankPropertyConfig_82", "ebg-aqap-common"));
            for (int i = 0; i < linkPayConfigList.size(); i++) {
                result.add(linkPayConfigList.get(i).getMlDesc());
            }
        }
        return result;
    }

    /**
     * Each of these helpers calls getLinkPayConfigs() separately, so names, ml names and values
     * only line up if it returns the same order on every call.
     */
    private List<String> getLinkPayConfigNames() {
        List<String> result = new ArrayList<>(1);
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if (linkPayConfigList != null) {
            for (LinkPayConfig linkPayConfig : linkPayConfigList) {
                result.add(linkPayConfig.getName());
            }
        }
        return result;
    }

    private List<MultiLangEnumBridge> getLinkPayConfigMlNames() {
        List<MultiLangEnumBridge> result = new ArrayList<>(16);
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if (linkPayConfigList != null) {
            for (LinkPayConfig linkPayConfig : linkPayConfigList) {
                result.add(linkPayConfig.getMlName());
            }
        }
        return result;
    }

    /**
     * The config keys become the stored option values of LINK_PAY_CONFIG_ITEM.
     */
    private List<String> getLinkPayConfigValues() {
        List<String> result = new ArrayList<>(1);
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if (linkPayConfigList != null) {
            for (LinkPayConfig linkPayConfig : linkPayConfigList) {
                result.add(linkPayConfig.getKey());
            }
        }
        return result;
    }

    /**
     * The default is the first config's key, so configs keyed X then Y give [X]; a null or empty
     * list gives an empty default list.
     */
    private List<String> getLinkPayConfigDefaultValue() {
        List<String> result = new ArrayList<>(1);
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if (linkPayConfigList != null && !linkPayConfigList.isEmpty()) {
            result.add(linkPayConfigList.get(0).getKey());
        }
        return result;
    }

    /**
     * Delegates with hasReceiptNo true, zdyBankAccType false, hasAreaCode false and supportSalary
     * true. For a domestic bank with no link-pay configs, the result is the 15 starting items
     * minus BANK_IS_NOTE and ANTI_DUPLICATION_FOREIGN_PAYMENT, 13 items.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems(true, false, false, true);
    }

    /**
     * Same defaults as the no-argument form, except that hasAreaCode true appends BANK_AREA_CODE.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean hasAreaCode) {
        return getBankAddtionalPropertyConfigItems(true, false, hasAreaCode, true);
    }

    /**
     * Fixes hasAreaCode false and supportSalary true.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean hasReceiptNo, boolean zdyBankAccType) {
        return getBankAddtionalPropertyConfigItems(hasReceiptNo, zdyBankAccType, false, true);
    }

    /**
     * Fixes hasAreaCode false.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean hasReceiptNo, boolean zdyBankAccType, boolean supportSalary) {
        return getBankAddtionalPropertyConfigItems(hasReceiptNo, zdyBankAccType, false, supportSalary);
    }

    /**
     * Wallet variant. It starts from thirteen items, including the two wallet items but no account
     * type, search limit, search date, note or area items. Only the receipt and salary items are
     * removed by flag, and one anti-duplication item is removed by isForeignBank(). There is no
     * link-pay or foreign hiding step, so a foreign bank keeps BANK_IS_RECEIPT when hasReceiptNo
     * is true.
     */
    public List<PropertyConfigItem> getEcnyBankAddtionalPropertyConfigItems(boolean hasReceiptNo, boolean supportSalary, boolean isEcny) {
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                BANK_SHARE_DLOCK,
                BANK_PAY_ALLOW,
                BANK_QUERY_ALLOW,
                ANTI_DUPLICATION_PAYMENT,
                ANTI_DUPLICATION_FOREIGN_PAYMENT,
                ANTI_DUPLICATION_PAYMENT_AMOUNT,
                EXPLANATION_SPECIAL_CHAR_POOL,
                BANK_IS_RECEIPT,
                DETAIL_UNIQUE_RULE_SHOW,
                IS_OPEN_PAY_FOR_SALARY_CONFIG,

                detail_Note_Select_Detail,
                ACC_ECNY_TYPE,
                ACC_ECNY_LEVEL
        );
        // remove succeeds here because Lists.newArrayList returns a mutable ArrayList.
        if (!hasReceiptNo) {
            propertyConfigItems.remove(BANK_IS_RECEIPT);
        }
        if (!supportSalary) {
            propertyConfigItems.remove(IS_OPEN_PAY_FOR_SALARY_CONFIG);
        }
        boolean foreignBank = this.isForeignBank();
        if (foreignBank) {
            propertyConfigItems.remove(ANTI_DUPLICATION_PAYMENT);
        } else {
            propertyConfigItems.remove(ANTI_DUPLICATION_FOREIGN_PAYMENT);
        }

        return propertyConfigItems;
    }

    /**
     * Builds the list in steps. It starts from a fixed 15 items, appends the area code if asked,
     * and removes BANK_IS_NOTE by key, which happens unconditionally, so this overload never
     * returns it. It then removes the salary item by key if asked and appends the link-pay items
     * when configs exist; the foreign or domestic branch prunes the rest.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean hasReceiptNo, boolean zdyBankAccType, boolean hasAreaCode, boolean supportSalary) {
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                BANK_SHARE_DLOCK,
                BANK_PAY_ALLOW,
                BANK_QUERY_ALLOW,
                ANTI_DUPLICATION_PAYMENT,
                ANTI_DUPLICATION_FOREIGN_PAYMENT,
                ANTI_DUPLICATION_PAYMENT_AMOUNT,
                EXPLANATION_SPECIAL_CHAR_POOL,
                BANK_ACC_TYPE,BANK_IS_RECEIPT, ACCNO_SEARCH_LIMIT, DETAIL_SEARCH_DATE,
                DETAIL_UNIQUE_RULE_SHOW,
                IS_OPEN_PAY_FOR_SALARY_CONFIG,
                detail_Note_Select_Detail,
                BANK_IS_NOTE
        );
        if (hasAreaCode) {
            propertyConfigItems.add(BANK_AREA_CODE);
        }
        // Filtering by key rather than by identity also drops any other item in the list that
        // shares BANK_IS_NOTE's key.
        propertyConfigItems = propertyConfigItems.stream().filter(propertyConfigItem -> !Objects.equals(propertyConfigItem.getKey(), BANK_IS_NOTE.getKey())).collect(Collectors.toList());

        if (!supportSalary) {
            propertyConfigItems = propertyConfigItems.stream().filter(propertyConfigItem -> !Objects.equals(propertyConfigItem.getKey(), IS_OPEN_PAY_FOR_SALARY_CONFIG.getKey())).collect(Collectors.toList());
        }
        // Appended after the key filters, so those filters cannot remove them; BANK_CNAP added
        // here is still removed on the foreign path because it is flagged isHideForForeignBank.
        if (isUseLinkPayConfig()) {
            propertyConfigItems.add(LINK_PAY_CONFIG_ITEM);
            propertyConfigItems.add(BANK_CNAP);
        }
        boolean foreignBank = this.isForeignBank();
        if (foreignBank) {
            // Foreign path: zdyBankAccType is not consulted, so BANK_ACC_TYPE stays. Every item
            // flagged isHideForForeignBank is dropped except BANK_IS_RECEIPT when hasReceiptNo is
            // true. Example: with hasReceiptNo false and hasAreaCode true, BANK_AREA_CODE is
            // appended and then filtered out again, and the receipt item goes too.
            propertyConfigItems.remove(ANTI_DUPLICATION_PAYMENT);
            List<PropertyConfigItem> collect;
            if (hasReceiptNo) {
                collect = propertyConfigItems.stream().
                        filter(propertyConfigItem -> !propertyConfigItem.isHideForForeignBank() || Objects.equals(propertyConfigItem.getKey(), BANK_IS_RECEIPT.getKey())).collect(Collectors.toList());
            } else {
                collect = propertyConfigItems.stream().filter(propertyConfigItem -> !propertyConfigItem.isHideForForeignBank()).collect(Collectors.toList());
            }
            return collect;
        } else {
            // Domestic path: the foreign anti-duplication item is removed, the receipt item unless
            // hasReceiptNo is true, and BANK_ACC_TYPE when zdyBankAccType is true.
            // specialAccNoType or specialAccNoTypeMl can still insert a replacement at index 0
            // afterwards.
            propertyConfigItems.remove(ANTI_DUPLICATION_FOREIGN_PAYMENT);
            if (!hasReceiptNo) {
                propertyConfigItems.remove(BANK_IS_RECEIPT);
            }
            if (zdyBankAccType) {
                propertyConfigItems.remove(BANK_ACC_TYPE);
            }
        }
        return propertyConfigItems;
    }

    /**
     * Same steps as the four-argument overload, except that BANK_IS_NOTE is removed by key only
     * when hasNote is false; on the foreign path the isHideForForeignBank filter still removes it.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean hasReceiptNo, boolean zdyBankAccType, boolean hasAreaCode, boolean supportSalary, boolean hasNote) {
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                BANK_SHARE_DLOCK,
                BANK_PAY_ALLOW,
                BANK_QUERY_ALLOW,
                ANTI_DUPLICATION_PAYMENT,
                ANTI_DUPLICATION_FOREIGN_PAYMENT,
                ANTI_DUPLICATION_PAYMENT_AMOUNT,
                EXPLANATION_SPECIAL_CHAR_POOL,
                BANK_ACC_TYPE,
                BANK_IS_RECEIPT, ACCNO_SEARCH_LIMIT, DETAIL_SEARCH_DATE,
                DETAIL_UNIQUE_RULE_SHOW,
                IS_OPEN_PAY_FOR_SALARY_CONFIG,
                detail_Note_Select_Detail,
                BANK_IS_NOTE
        );
        if (hasAreaCode) {
            propertyConfigItems.add(BANK_AREA_CODE);
        }

        if (!hasNote) {
            propertyConfigItems = propertyConfigItems.stream().filter(propertyConfigItem -> !Objects.equals(propertyConfigItem.getKey(), BANK_IS_NOTE.getKey())).collect(Collectors.toList());
        }
        if (!supportSalary) {
            propertyConfigItems = propertyConfigItems.stream().filter(propertyConfigItem -> !Objects.equals(propertyConfigItem.getKey(), IS_OPEN_PAY_FOR_SALARY_CONFIG.getKey())).collect(Collectors.toList());
        }
        if (isUseLinkPayConfig()) {
            propertyConfigItems.add(LINK_PAY_CONFIG_ITEM);
            propertyConfigItems.add(BANK_CNAP);
        }
        boolean foreignBank = this.isForeignBank();
        if (foreignBank) {
            propertyConfigItems.remove(ANTI_DUPLICATION_PAYMENT);
            List<PropertyConfigItem> collect;
            if (hasReceiptNo) {
                collect = propertyConfigItems.stream().
                        filter(propertyConfigItem -> !propertyConfigItem.isHideForForeignBank() || Objects.equals(propertyConfigItem.getKey(), BANK_IS_RECEIPT.getKey())).collect(Collectors.toList());
            } else {
                collect = propertyConfigItems.stream().filter(propertyConfigItem -> !propertyConfigItem.isHideForForeignBank()).collect(Collectors.toList());
            }
            return collect;
        } else {
            propertyConfigItems.remove(ANTI_DUPLICATION_FOREIGN_PAYMENT);
            if (!hasReceiptNo) {
                propertyConfigItems.remove(BANK_IS_RECEIPT);
            }
            if (zdyBankAccType) {
                propertyConfigItems.remove(BANK_ACC_TYPE);
            }
        }

        return propertyConfigItems;
    }


    /**
     * Returns the current value of ACCNO_SEARCH_LIMIT for the account number, unparsed.
     */
    public static String getAccnoSearchLimit(String accNo) {
        return ACCNO_SEARCH_LIMIT.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Reads by bank version ID, since DETAIL_SEARCH_DATE is not an account-level item.
     */
    public static String getBankDetailSearchDate(String bankVersionID) {
        return DETAIL_SEARCH_DATE.getCurrentValueWithObjectID(bankVersionID);
    }

    /**
     * Only the string "true", in any case, counts; null, empty or any other value gives false.
     */
    public static boolean isBankShareLock(String bankVersionID) {
        return "true".equalsIgnoreCase(BANK_SHARE_DLOCK.getCurrentValueWithObjectID(bankVersionID));
    }

    public static boolean isBankPayAllow(String bankVersionID) {
        return "true".equalsIgnoreCase(BANK_PAY_ALLOW.getCurrentValueWithObjectID(bankVersionID));
    }

    public static boolean isBankQueryAllow(String bankVersionID) {
        return "true".equalsIgnoreCase(BANK_QUERY_ALLOW.getCurrentValueWithObjectID(bankVersionID));
    }

    /**
     * Boolean.parseBoolean gives the same result as the equalsIgnoreCase checks above: true only
     * for "true" ignoring case, and false for null.
     */
    public static boolean isAntiDuplicationPayment(String bankVersionID) {
        return Boolean.parseBoolean(ANTI_DUPLICATION_PAYMENT.getCurrentValueWithObjectID(bankVersionID));
    }

    public static boolean isAntiDuplicationForeignPayment(String bankVersionID) {
        return Boolean.parseBoolean(ANTI_DUPLICATION_FOREIGN_PAYMENT.getCurrentValueWithObjectID(bankVersionID));
    }

    public static String getAntiDuplicationPaymentAmount(String bankVersionID) {
        return ANTI_DUPLICATION_PAYMENT_AMOUNT.getCurrentValueWithObjectID(bankVersionID);
    }

    /**
     * Returns the item's values as a list through the plural accessor, not a single string.
     */
    public static List<String> getExplanationSpecialCharPool(String bankVersionID) {
        return EXPLANATION_SPECIAL_CHAR_POOL.getCurrentValuesWithObjectID(bankVersionID);
    }

    /**
     * Reads the type through BankAcntPropertyConfig.getAccType rather than BANK_ACC_TYPE. An empty
     * type gives false; otherwise the value is trimmed and compared ignoring case, so " FIXED "
     * counts as fixed.
     */
    public static boolean isFixedAcnt(String accNo) {
        String acntType = BankAcntPropertyConfig.getAccType(accNo);
        if (StrUtil.isEmpty(acntType)) {
            return false;
        }
        return "fixed".equalsIgnoreCase(acntType.trim());
    }

    /**
     * Reads BANK_ACC_TYPE directly by account number, without going through BankAcntPropertyConfig
     * as isFixedAcnt does.
     */
    public static String getAccNoType(String accNo) {
        return BANK_ACC_TYPE.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Swaps BANK_ACC_TYPE in the given list for a copy with caller-supplied ml labels and values.
     * The copy keeps key, ml name, ml description, isAccNo and mustInput, sets no plain name or
     * description, and keeps the default "normal" whatever sourceValues holds. The list is changed
     * in place and must allow remove and add at an index.
     */
    public static void specialAccNoTypeMl(List<PropertyConfigItem> list, List<MultiLangEnumBridge> sourceNames, List<String> sourceValues) {
        PropertyConfigItem BANK_ACC_TYPE_COPY = PropertyConfigItem.builder().key(BANK_ACC_TYPE.getKey()).
                mlName(BANK_ACC_TYPE.getMlName()).mlDesc(BANK_ACC_TYPE.getMlDesc()).mlSourceNames(sourceNames).
                sourceValues(sourceValues).defaultValues(Lists.newArrayList("normal")).
                isAccNo(BANK_ACC_TYPE.isAccNo()).mustInput(BANK_ACC_TYPE.isMustInput()).build();
        // Removing and then inserting at index 0 puts the account type first. If the list no
        // longer holds BANK_ACC_TYPE, for example after zdyBankAccType removed it, the copy is
        // still inserted.
        list.remove(BANK_ACC_TYPE);
        list.add(0, BANK_ACC_TYPE_COPY);
    }

    /**
     * Plain-string twin of specialAccNoTypeMl: it copies name and description instead of their ml
     * forms, sets no ml fields, and likewise changes the list in place and puts the copy first.
     */
    public static void specialAccNoType(List<PropertyConfigItem> list, List<String> sourceNames, List<String> sourceValues) {
        PropertyConfigItem BANK_ACC_TYPE_COPY = PropertyConfigItem.builder().key(BANK_ACC_TYPE.getKey()).name(BANK_ACC_TYPE.getName()).
                desc(BANK_ACC_TYPE.getDesc()).sourceNames(sourceNames).sourceValues(sourceValues).defaultValues(Lists.newArrayList("normal")).
                isAccNo(BANK_ACC_TYPE.isAccNo()).mustInput(BANK_ACC_TYPE.isMustInput()).build();
        list.remove(BANK_ACC_TYPE);
        list.add(0, BANK_ACC_TYPE_COPY);
    }

    /**
     * Removes every item whose key equals name, not just the first; Objects.equals makes a null
     * name match items with a null key. Iterator.remove avoids the ConcurrentModificationException
     * that list.remove inside a for-each would throw, and the list must support removal.
     */
    public static void removePropertyConfigItemByKey(List<PropertyConfigItem> list, String name) {
        Iterator<PropertyConfigItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            PropertyConfigItem propertyConfigItem = iterator.next();
            if (Objects.equals(propertyConfigItem.getKey(), name)) {
                iterator.remove();
            }
        }
    }


}
