/*
 * Defines the common business settings (payment, payment-status sync, large-payment notice,
 * transaction detail, receipt upload and proxy login) as a Spring-registered PropertyConfig. Each
 * setting is a static PropertyConfigItem built fluently with a key, a multilingual label and
 * description, the allowed values, defaults, checkers and a group type name.
 * getAllPropertyConfigItems returns a chosen subset of these items, and the other overrides give
 * the group's id, enum name and localized title and description. The static accessors read one
 * item's current value and convert it to int, boolean, BigDecimal or String. Many of them catch
 * any exception and return a fixed fallback, and several return constants without reading any
 * item.
 */
package kd.ebg.aqap.common.framework.properties;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

import org.springframework.stereotype.Component;

/**
 * Spring registers this as a bean so it can be found as a PropertyConfig. Every item and accessor
 * is static, so all instances share the same items, and the accessors can be called without going
 * through the bean.
 */
@Component
public class BusinessPropertyConfig implements PropertyConfig {

    /**
     * Public key strings let other code refer to a setting by key. Three of them are also used as
     * the keys of items further down, so changing the text here changes the key under which that
     * setting is stored.
     */
    public static final String SEARCH_FROM_BANK_MAX_NUM_KEY = "search_from_bank_max_num";

    public static final String SEARCH_FROM_FUTURE_DATE_KEY = "search_from_future_date";

    public static final String SEARCH_FROM_BANK_LIMIT1YEAR_KEY = "search_from_bank_limit1year";

    public static final String THREAD_MAX_NUM_KEY = "thread_max_num";

    /**
     * A yes/no payment setting. Its values come from trueFalseEN with the labels in mlTrueFalseCN,
     * it starts from defaultTrue, it is validated by trueFalseChecker and it is required. Each
     * MultiLangEnumBridge pairs a default Chinese text with a resource key and the resource
     * project "ebg-aqap-common".
     */
    static final PropertyConfigItem PAY_FAIL_ON_NETWORK_ERROR = PropertyConfigItem.builder()
            .key("pay_fail_on_network_error")
            .mlName(new MultiLangEnumBridge("付款不重发", "BusinessPropertyConfig_0", "ebg-aqap-common"))
            .mlDesc(
                    Lists.newArrayList(new MultiLangEnumBridge("网络原因(银企与前置机通讯异常)导致数据提交失败时，该笔付款不再提交，会被置为交易失败。",
                            "BusinessPropertyConfig_1", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .checkers(Lists.newArrayList(trueFalseChecker))
            .minValueNum(1)
            .maxValueNum(1)
            .type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * A public on/off payment switch. It uses onOffEN values labelled by mlOnOffCN, defaultOff and
     * onOffChecker, and it is grouped under PAY_PARAM through the type name.
     */
    public static final PropertyConfigItem PAY_PRIORITY = PropertyConfigItem.builder()
            .key("pay_priority")
            .mlName(new MultiLangEnumBridge("付款优先开关", "BusinessPropertyConfig_2", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "配置为'开'时,付款请求优先级高.配置为'关'时,则优先级为默认的",
                    "BusinessPropertyConfig_3", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN)
            .sourceValues(onOffEN)
            .defaultValues(defaultOff)
            .minValueNum(1)
            .maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker))
            .type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Read by isOpenUseTransFer through getCurrentValueAsBoolean. It is an on/off switch that
     * starts from defaultOff.
     */
    static final PropertyConfigItem USECN_TRANSFER = PropertyConfigItem.builder()
            .key("usecn_transfer")
            .mlName(new MultiLangEnumBridge("用途转化开关", "BusinessPropertyConfig_4", "ebg-aqap-common"))
            .mlDesc(
                    Lists.newArrayList(new MultiLangEnumBridge(
                            "用途转化即从ERP上传的摘要中获取用途，进而转化为银行用途，如果开启则按此规则转化，"
                                    + "关闭的话取ERP上传的默认用途。",
                            "BusinessPropertyConfig_5", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN)
            .sourceValues(onOffEN)
            .defaultValues(defaultOff)
            .minValueNum(1)
            .maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker))
            .type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * An on/off notice switch under PAY_PARAM. Unlike the other payment switches here, it starts
     * from defaultOn.
     */
    static final PropertyConfigItem PAYMENT_EXCEPTION_NOTICE_ENABLE = PropertyConfigItem.builder()
            .key("payment_exception_notice_enable")
            .mlName(new MultiLangEnumBridge("异常支付提醒开关。", "BusinessPropertyConfig_6", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "配置为'开'时,当存在疑似重复付款操作时，将短信提醒付款异常信息到用户管理员",
                    "BusinessPropertyConfig_7", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN)
            .sourceValues(onOffEN)
            .defaultValues(defaultOn)
            .minValueNum(1)
            .maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker))
            .type(BusinessPropertyConfigType.PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * An integer setting in the SYNC_PAY_PARAM group. set2Integer and positiveIntegerChecker apply
     * to it, and it defaults to "30". mustInput is not called, unlike the switches.
     */
    static final PropertyConfigItem NO_LONGER_QUERY_PAY_INTERVAL = PropertyConfigItem.builder()
            .key("no_longer_query_pay_interval")
            .mlName(new MultiLangEnumBridge("付款单不再同步状态的时间（天）", "BusinessPropertyConfig_8", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "状态同步时，'交易未确定'的付款单在一定时间(以插入时间为基准,默认30天)后不再向银行发出同步请求。",
                    "BusinessPropertyConfig_9", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("30"))
            .set2Integer()
            .minValueNum(1)
            .checkers(Lists.newArrayList(positiveIntegerChecker))
            .type(BusinessPropertyConfigType.SYNC_PAY_PARAM.getName())
            .build();

    /**
     * Has no default value and no checker, only set2Integer and set2MinValueNum(0).
     * getBigMoneyPaymentNoticeAmount turns a value that cannot be parsed into 0.
     */
    static final PropertyConfigItem BIGMONEY_PAYMENT_NOTICE_AMOUNT = PropertyConfigItem.builder()
            .key("bigmoney_payment_notice_amount")
            .mlName(new MultiLangEnumBridge("单笔大额支付提醒额度（元）。", "BusinessPropertyConfig_10", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "设置为0将无效，当单笔大额支付金额（元）超过该额度时，将短信提醒至用户管理员。",
                    "BusinessPropertyConfig_11", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.BIG_PAY_PARAM.getName())
            .set2Integer()
            .set2MinValueNum(0)
            .build();

    /**
     * A yes/no setting that starts from defaultFalse. isOpenCurrencyFilter reads it inverted, so
     * the default false gives a currency filter result of true.
     */
    static final PropertyConfigItem BALANCE_DETAIL_CURR_FILTER_SWITCH = PropertyConfigItem.builder()
            .key("bdc_filter_switch")
            .mlName(new MultiLangEnumBridge("余额明细返回币种是否取请求币种", "BusinessPropertyConfig_100", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "当余额明细查询返回响应币种错误时，可临时设置参数为是，把请求币种作为响应币种返回，谨慎配置，如无必要不修改。",
                    "BusinessPropertyConfig_101", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .build();

    /**
     * Read by isBigPaymentNoticeEnable. It is an on/off switch in the BIG_PAY_PARAM group that
     * starts from defaultOff.
     */
    static final PropertyConfigItem BIGMONEY_PAYMENT_NOTICE_ENABLE = PropertyConfigItem.builder()
            .key("bigmoney_payment_notice_enable")
            .mlName(new MultiLangEnumBridge("单笔大额支付提醒开关。", "BusinessPropertyConfig_12", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "配置为'开'时，当触发大额支付时，将短信提醒付款信息至用户管理员",
                    "BusinessPropertyConfig_13", "ebg-aqap-common")))
            .mlSourceNames(mlOnOffCN)
            .sourceValues(onOffEN)
            .defaultValues(defaultOff)
            .minValueNum(1)
            .maxValueNum(1)
            .checkers(Lists.newArrayList(onOffChecker))
            .type(BusinessPropertyConfigType.BIG_PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * The value and label lists have six entries each, kept in the same order: "0" pairs with the
     * first label and "30" with the last. Adding or removing an option must touch both lists at
     * the same position. The values are minute counts stored as strings, and the default is "5".
     */
    static final PropertyConfigItem TODAY_DETAIL_LIMITTIME = PropertyConfigItem.builder()
            .key("today_detail_limitTime")
            .mlName(new MultiLangEnumBridge("当日明细限制查询时间间隔。", "BusinessPropertyConfig_14", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "查询当日明细，通过限制时间间隔控制请求发生频率，减少对前置机资源的占用。",
                    "BusinessPropertyConfig_15", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("5"))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("关闭", "BusinessPropertyConfig_16", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1分钟", "BusinessPropertyConfig_17", "ebg-aqap-common"),
                    new MultiLangEnumBridge("5分钟", "BusinessPropertyConfig_18", "ebg-aqap-common"),
                    new MultiLangEnumBridge("10分钟", "BusinessPropertyConfig_19", "ebg-aqap-common"),
                    new MultiLangEnumBridge("20分钟", "BusinessPropertyConfig_20", "ebg-aqap-common"),
                    new MultiLangEnumBridge("30分钟", "BusinessPropertyConfig_21", "ebg-aqap-common")))
            .sourceValues(Lists.newArrayList("0", "1", "5", "10", "20", "30"))
            .minValueNum(1)
            .maxValueNum(1)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Its key is upper case, unlike most keys here, so lookups must use it exactly as written. It
     * is bounded by set2MinValueNum(1) and set2MaxValueNum(1000), and its default "200" matches
     * the fallback in getQueryPayLimitNum.
     */
    public static final PropertyConfigItem QUERY_PAY_COUNT_LIMIT = PropertyConfigItem.builder()
            .key("QUERY_PAY_COUNT_LIMIT")
            .mlName(new MultiLangEnumBridge("付款同步次数最大值", "BusinessPropertyConfig_28", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "同步次数最大值，当同步次数达到配置的最大值时不再同步该笔付款状态，银行处理中状态的单据不受此参数控制。",
                    "BusinessPropertyConfig_29", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("200"))
            .type(BusinessPropertyConfigType.SYNC_PAY_PARAM.getName())
            .set2Integer()
            .set2MinValueNum(1)
            .set2MaxValueNum(1000)
            .build();

    /**
     * Marked readonly(true) and starts from defaultFalse. isPaymentIsSameInTimeLimited returns a
     * fixed false and does not read this item.
     */
    public static final PropertyConfigItem PAYMENT_IS_SAME_IN_TIME_LIMITED = PropertyConfigItem.builder()
            .key("PAYMENT_IS_SAME_IN_TIME_LIMITED")
            .mlName(new MultiLangEnumBridge("提交银行付款是否进行重复记录校验", "BusinessPropertyConfig_30", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "配置为'是'时，银企云平台会强制校验摘要即提交银企云的转账附言不能为空，银企云会检查是否有重复的付款记录。",
                    "BusinessPropertyConfig_31", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .readonly(true)
            .build();

    /**
     * Public keys for the receipt-upload items below, so other code can look up those settings by
     * key.
     */
    public static final String cosmicAppIdKey = "cosmic_app_id";

    public static final String cosmicApiUrlKey = "cosmic_api_url";

    public static final String cosmicAppSecuretKey = "cosmic_app_securet";

    public static final String cosmicUserNameKey = "cosmic_user_name";

    /**
     * Each of the four receipt-upload items from here on sets only its key, label and
     * RECEIPT_UPLOAD_PARAM type. None has a description, default, checker or mustInput.
     */
    public static final PropertyConfigItem cosmicAppId = PropertyConfigItem.builder()
            .key(cosmicAppIdKey)
            .mlName(new MultiLangEnumBridge("苍穹开放平台appId",
                    "BusinessPropertyConfig_32", "ebg-aqap-common"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    public static final PropertyConfigItem cosmicApiUrl = PropertyConfigItem.builder()
            .key(cosmicApiUrlKey)
            .mlName(new MultiLangEnumBridge("苍穹开放平台api地址",
                    "BusinessPropertyConfig_33", "ebg-aqap-common"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * Shares the plain text input of the other receipt-upload items. Unlike PROXY_SECRET, it does
     * not set a PASSWORD input type.
     */
    public static final PropertyConfigItem cosmicAppSecuret = PropertyConfigItem.builder()
            .key(cosmicAppSecuretKey)
            .mlName(new MultiLangEnumBridge("苍穹开放平台密钥",
                    "BusinessPropertyConfig_34", "ebg-aqap-common"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    public static final PropertyConfigItem cosmicUserName = PropertyConfigItem.builder()
            .key(cosmicUserNameKey)
            .mlName(new MultiLangEnumBridge("苍穹开放平台登录用户名",
                    "BusinessPropertyConfig_35", "ebg-aqap-common"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .build();

    /**
     * Defaults to "180" and is required. No set2Integer or checker is attached, so nothing in this
     * item limits the input to numbers.
     */
    public static final PropertyConfigItem uploadPeriod = PropertyConfigItem.builder()
            .key("upload_period")
            .mlName(new MultiLangEnumBridge("回单文件上传天数",
                    "BusinessPropertyConfig_36", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "设置一个天数每次执行时检查这天数内的文件是否要上传到附件服务器，默认为180天。请勿随意修改。",
                    "BusinessPropertyConfig_37", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("180"))
            .type(BusinessPropertyConfigType.RECEIPT_UPLOAD_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Converts the stored minutes with getCurrentValueAsInt, so a stored "10" gives 10. Any
     * exception during the read or conversion gives 30, which differs from the item's own default
     * of "5".
     */
    public static int getTodayDetailLimitTime() {
        try {
            return TODAY_DETAIL_LIMITTIME.getCurrentValueAsInt();
        } catch (Exception e) {
            return 30;
        }
    }

    public static int getBalanceLimitTime() {
        return 0;
    }

    // 是否开启用途转化功能
    public static boolean isOpenUseTransFer() {
        // Has no try block, so any exception from reading or converting the value reaches the
        // caller.
        return USECN_TRANSFER.getCurrentValueAsBoolean();
    }

    /**
     * Has no fallback, so exceptions propagate. The field it reads is declared further down, which
     * is fine because static initialization finishes before this method can be called from
     * outside.
     */
    public static boolean isSearchFromBankLimit1Year() {
        return SEARCH_FROM_BANK_LIMIT1YEAR.getCurrentValueAsBoolean();
    }

    /**
     * Starts from false and resets to false on any exception. A read that fails therefore leaves
     * large-payment notices off.
     */
    public static boolean isBigPaymentNoticeEnable() {
        boolean currentValueAsBoolean = false;
        try {
            currentValueAsBoolean = BIGMONEY_PAYMENT_NOTICE_ENABLE.getCurrentValueAsBoolean();
        } catch (Exception e) {
            currentValueAsBoolean = false;
        }
        return currentValueAsBoolean;
    }

    public static boolean isOpenCurrencyFilter() {
        try {
            // The stored yes/no value is negated. A stored true (use the request currency) gives
            // false, and a stored false gives true. Any failure gives true, the same as the item's
            // default.
            boolean openSwitch = !BALANCE_DETAIL_CURR_FILTER_SWITCH.getCurrentValueAsBoolean();
            return openSwitch;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isPaymentExceptionNoticeEnable() {
        return false;
    }

    /**
     * Parses the first default of SEARCH_FROM_BANK_MAX_NUM, which is "300", so this returns 300.
     * If that default list were emptied, get(0) would throw.
     */
    public static int getSearchFromBankMaxNumDefualtValue() {
        return Integer.parseInt(SEARCH_FROM_BANK_MAX_NUM.getDefaultValues().get(0));
    }

    public static int getSearchFromBankMaxNum() {
        int searchNum = 0;
        // The read sits outside the try, so only a parse failure falls back to the default, and an
        // exception from getCurrentValue itself propagates.
        String maxNum = SEARCH_FROM_BANK_MAX_NUM.getCurrentValue();
        try {
            searchNum = Integer.parseInt(maxNum);
        }
        catch (Exception e) {
            // For example, a stored "abc" or a null value makes parseInt throw, and the result
            // becomes 300.
            searchNum = getSearchFromBankMaxNumDefualtValue();
        }
        return searchNum;
    }

    public static BigDecimal getBigMoneyPaymentNoticeAmount() {
        BigDecimal currentValueAsBigDecimal;
        // The read is outside the try, so only the BigDecimal conversion is guarded.
        String amount = BIGMONEY_PAYMENT_NOTICE_AMOUNT.getCurrentValue();
        try {
            currentValueAsBigDecimal = new BigDecimal(amount);
        } catch (Exception e) {
            // new BigDecimal throws on null or on text such as "1a", which gives 0 here. A stored
            // "50000" gives 50000.
            currentValueAsBigDecimal = new BigDecimal(0);
        }
        return currentValueAsBigDecimal;
    }

    /**
     * parseInt throws on null or non-numeric text, and any such failure gives 200, the item's
     * default. A stored "500" gives 500.
     */
    public static int getQueryPayLimitNum() {
        int queryPayLimitNum;
        try {
            queryPayLimitNum = Integer.parseInt(QUERY_PAY_COUNT_LIMIT.getCurrentValue());
        } catch (Exception e) {
            queryPayLimitNum = 200;
        }
        return queryPayLimitNum;
    }

    public static final String getReceiptProxySftpPort() {
        return "0";
    }

    public static final String getReceiptProxySftpUser() {
        return "";
    }

    public static final String getReceiptProxySftpPwd() {
        return "";
    }

    public static final boolean isPaymentIsSameInTimeLimited() {
        return false;
    }


    /**
     * A hidden (isHide) yes/no detail setting that starts from defaultFalse. Its key comes from
     * SEARCH_FROM_BANK_LIMIT1YEAR_KEY.
     */
    static final PropertyConfigItem SEARCH_FROM_BANK_LIMIT1YEAR = PropertyConfigItem.builder()
            .key(SEARCH_FROM_BANK_LIMIT1YEAR_KEY)
            .mlName(new MultiLangEnumBridge("交易明细允许联机查询一年前的记录。", "BusinessPropertyConfig_22", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "交易明细查询，联机到银行查询，是否允许查询一年前的记录，如果选择否，不允许联查银行一年前的交易明细记录。",
                    "BusinessPropertyConfig_23", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .minValueNum(1)
            .maxValueNum(1)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mustInput(true)
            .isHide(true)
            .build();

    /**
     * An integer setting with set2MinValueNum(1) and default "300".
     * getSearchFromBankMaxNumDefualtValue parses that default, so it must stay a valid integer
     * string.
     */
    static final PropertyConfigItem SEARCH_FROM_BANK_MAX_NUM = PropertyConfigItem.builder()
            .key(SEARCH_FROM_BANK_MAX_NUM_KEY)
            .mlName(new MultiLangEnumBridge("交易明细允许联机查询的最大次数。", "BusinessPropertyConfig_24", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "交易明细查询（当日除外），联机到银行查询，当单位日期内超过最大值时不再进行联机查询。",
                    "BusinessPropertyConfig_25", "ebg-aqap-common")))
            .set2Integer()
            .set2MinValueNum(1)
            .defaultValues(Lists.newArrayList("300"))
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * A yes/no detail setting read by isSearchFromFutureDate, which falls back to false. Its own
     * default is defaultFalse.
     */
    static final PropertyConfigItem SEARCH_FROM_FUTURE_DATE = PropertyConfigItem.builder()
            .key(SEARCH_FROM_FUTURE_DATE_KEY)
            .mlName(new MultiLangEnumBridge("回单及明细是否支持未来日期查询", "BusinessPropertyConfig_26", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "参数选择为是时，支持查询未来日期的交易明细和电子回单，保存后生效，正式环境请务必选择为否。",
                    "BusinessPropertyConfig_27", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .minValueNum(1)
            .maxValueNum(1)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Unlike the other switches, it uses offOnEN and mlOffOnCN while still checking with
     * onOffChecker. Its key "second_detail_switch" is referenced by name in the showByFieldAndVal
     * of three items below.
     */
    static final PropertyConfigItem SECOND_DETAIL_SWITCH = PropertyConfigItem.builder()
            .key("second_detail_switch")
            .mlName(new MultiLangEnumBridge("交易明细第二通道开关", "BusinessPropertyConfig_38", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "配置为'开'时，每日凌晨查询所有账号的历史交易明细结果入库第二通道，此功能比较耗费资源，慎用",
                    "BusinessPropertyConfig_39", "ebg-aqap-common")))
            .mlSourceNames(mlOffOnCN)
            .sourceValues(offOnEN)
            .defaultValues(defaultOff)
            .minValueNum(1)
            .maxValueNum(1)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .checkers(Lists.newArrayList(onOffChecker))
            .mustInput(true)
            .build();

    /**
     * Uses the INTEGER input type with minValueNum 1, maxValueNum 5 and default "3". The
     * ShowByFieldAndVal string must match SECOND_DETAIL_SWITCH's key exactly, together with the
     * value "on".
     */
    static final PropertyConfigItem SECOND_DETAIL_DAYS = PropertyConfigItem.builder()
            .key("second_detail_days")
            .mlName(new MultiLangEnumBridge("交易明细第二通道查询天数", "BusinessPropertyConfig_40", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "如果配置天数为N，那么查询T-N至T-1日的交易明细，最大支持5天。", "BusinessPropertyConfig_41", "ebg-aqap-common")))
            .defaultValues(Lists.newArrayList("3"))
            .inputType(ConfigInputType.INTEGER.getInputType())
            .minValueNum(1)
            .maxValueNum(5)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .mustInput(true)
            .showByFieldAndVal(new ShowByFieldAndVal("second_detail_switch", "on"))
            .build();

    /**
     * A DATE input with no default. It is linked to the second detail switch being "on", and
     * getSecondDetailHandStartDate returns it as raw text.
     */
    static final PropertyConfigItem SECOND_DETAIL_HAND_START_DATE = PropertyConfigItem.builder()
            .key("second_detail_hand_start_date")
            .mlName(new MultiLangEnumBridge("交易明细第二通道手动拉取开始日期", "BusinessPropertyConfig_42", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "通过手动执行调度任务，拉取历史交易明细入库第二通道，最大跨度为15天。",
                            "BusinessPropertyConfig_43", "ebg-aqap-common")))
            .inputType(ConfigInputType.DATE.getInputType())
            .mustInput(true)
            .showByFieldAndVal(new ShowByFieldAndVal("second_detail_switch", "on"))
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .build();

    /**
     * Reuses resource key BusinessPropertyConfig_43 from the start-date item, so both items show
     * the same description text.
     */
    static final PropertyConfigItem SECOND_DETAIL_HAND_END_DATE = PropertyConfigItem.builder()
            .key("second_detail_hand_end_date")
            .mlName(new MultiLangEnumBridge("交易明细第二通道手动拉取结束日期", "BusinessPropertyConfig_44", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "通过手动执行调度任务，拉取历史交易明细入库第二通道，最大跨度为15天。",
                            "BusinessPropertyConfig_43", "ebg-aqap-common")))
            .inputType(ConfigInputType.DATE.getInputType())
            .mustInput(true)
            .showByFieldAndVal(new ShowByFieldAndVal("second_detail_switch", "on"))
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .build();

    /**
     * On/off through offOnEN, starting from defaultOn. isOpenDetailCompletionCheckSwitch compares
     * the stored text with "on" instead of converting it to a boolean.
     */
    static final PropertyConfigItem DETAIL_COMPLETION_CHECK_SWITCH = PropertyConfigItem.builder()
            .key("detail_completion_check_switch")
            .mlName(new MultiLangEnumBridge("交易明细完整性检查开关", "BusinessPropertyConfig_45", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "为开时按检查时间范围检查历史交易明细是否完整，为关则不检查。",
                    "BusinessPropertyConfig_46", "ebg-aqap-common")))
            .mlSourceNames(mlOffOnCN)
            .sourceValues(offOnEN)
            .defaultValues(defaultOn)
            .mustInput(true)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .build();

    /**
     * The names and values are identical "days,days" pairs, and the value is passed on unparsed by
     * getDetailCompletionCheckScope. It is linked to detail_completion_check_switch being "on".
     */
    static final PropertyConfigItem DETAIL_COMPLETION_CHECK_SCOPE = PropertyConfigItem.builder()
            .key("detail_completion_check_scope")
            .mlName(new MultiLangEnumBridge("交易明细完整性检查时间范围", "BusinessPropertyConfig_47", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "交易明细完整性检查开关为开时生效，表示检查特定时间范围的历史交易明细完整性，"
                                    + "1,0表示前一天；7,0表示前7天内；30,0表示前30天内；60,30表"
                                    + "示前60天到前30天之间。",
                            "BusinessPropertyConfig_48", "ebg-aqap-common")))
            .sourceNames(Lists.newArrayList("1,0", "7,0", "30,0", "60,30"))
            .sourceValues(Lists.newArrayList("1,0", "7,0", "30,0", "60,30"))
            .defaultValues(Lists.newArrayList("1,0"))
            .mustInput(true)
            .showByFieldAndVal(new ShowByFieldAndVal("detail_completion_check_switch", "on"))
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .build();

    /**
     * The options are minute strings "0" to "90", and the default is "0".
     * getDetailSearchRestrictScope parses the value as an int but falls back to 60, not to this
     * default.
     */
    static final PropertyConfigItem DETAIL_SEARCH_RESTRICT_SCOPE = PropertyConfigItem.builder()
            .key("detail_search_restrict_scope")
            .mlName(new MultiLangEnumBridge("零点交易明细查询控制", "BusinessPropertyConfig_49", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "单位：分钟，默认为60分钟，表示0点前后60分钟范围内（23:00~01:00）,"
                                    + "不允许进行交易明细查询， 0表示不控制交易明细查询。",
                            "BusinessPropertyConfig_50", "ebg-aqap-common")))
            .sourceNames(Lists.newArrayList("0", "30", "60", "90"))
            .sourceValues(Lists.newArrayList("0", "30", "60", "90"))
            .defaultValues(Lists.newArrayList("0"))
            .mustInput(true)
            .type(BusinessPropertyConfigType.DETAIL_PARAM.getName())
            .build();

    /**
     * A login name in the PROXY_PARAM group with plain input.
     */
    public static final PropertyConfigItem PROXY_USER_NAME = PropertyConfigItem.builder()
            .key("PROXY_USER_NAME")
            .mlName(new MultiLangEnumBridge("代理程序登录用户名",
                    "BusinessPropertyConfig_60", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "登录代理程序的用户名。",
                            "BusinessPropertyConfig_61", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.PROXY_PARAM.getName())
            .build();

    /**
     * Uses the PASSWORD input type, as do PROXY_SECRET and PROXY_SECRET_VI. None of the proxy
     * items sets a default or mustInput.
     */
    public static final PropertyConfigItem PROXY_USER_AUTHOR = PropertyConfigItem.builder()
            .key("PROXY_USER_AUTHOR")
            .mlName(new MultiLangEnumBridge("代理程序登录用户密码",
                    "BusinessPropertyConfig_62", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "登录代理程序的用户密码。",
                            "BusinessPropertyConfig_63", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.PROXY_PARAM.getName())
            .inputType(ConfigInputType.PASSWORD.getInputType())
            .build();

    public static final PropertyConfigItem PROXY_SECRET = PropertyConfigItem.builder()
            .key("PROXY_SECRET")
            .mlName(new MultiLangEnumBridge("代理程序秘钥",
                    "BusinessPropertyConfig_64", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "代理程序加解密秘钥，请在代理程序生成。",
                            "BusinessPropertyConfig_65", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.PROXY_PARAM.getName())
            .inputType(ConfigInputType.PASSWORD.getInputType())
            .build();

    public static final PropertyConfigItem PROXY_SECRET_VI = PropertyConfigItem.builder()
            .key("PROXY_SECRET_VI")
            .mlName(new MultiLangEnumBridge("代理程序加密向量",
                    "BusinessPropertyConfig_66", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "代理程序加密向量，跟代理程序填写保持一致。",
                            "BusinessPropertyConfig_67", "ebg-aqap-common")))
            .type(BusinessPropertyConfigType.PROXY_PARAM.getName())
            .inputType(ConfigInputType.PASSWORD.getInputType())
            .build();

    public static boolean isPayPriorityOpen(){
        return false;
    }

    public static int getThreadMaxNum() {
        try {
            // 从系统属性ebg_simPayThreadNum读取线程数，未设置、格式非法或超出int范围时取100
            Long num = Long.getLong("ebg_simPayThreadNum");
            if (num == null) {
                return 100;
            }
            // Math.toIntExact throws ArithmeticException beyond the int range, so 3000000000 ends
            // in the catch and gives 100. Zero and negative values pass through unchanged, so -5
            // returns -5. Catching Throwable also covers a SecurityException from reading system
            // properties.
            return Math.toIntExact(num);
        } catch (Throwable t) {
            return 100;
        }
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A new ArrayList is built on every call, so a caller that changes it does not affect
        // other callers. Only items named here are returned. PAY_FAIL_ON_NETWORK_ERROR,
        // PAY_PRIORITY, USECN_TRANSFER, PAYMENT_EXCEPTION_NOTICE_ENABLE and
        // PAYMENT_IS_SAME_IN_TIME_LIMITED are defined above but are not in the list.
        return Lists.newArrayList(
                NO_LONGER_QUERY_PAY_INTERVAL,
                BIGMONEY_PAYMENT_NOTICE_ENABLE,
                BIGMONEY_PAYMENT_NOTICE_AMOUNT,
                TODAY_DETAIL_LIMITTIME,
                SEARCH_FROM_BANK_LIMIT1YEAR,
                SEARCH_FROM_BANK_MAX_NUM,
                BALANCE_DETAIL_CURR_FILTER_SWITCH,
                SECOND_DETAIL_SWITCH,
                SECOND_DETAIL_DAYS,
                SECOND_DETAIL_HAND_START_DATE,
                SECOND_DETAIL_HAND_END_DATE,
                DETAIL_COMPLETION_CHECK_SWITCH,
                DETAIL_COMPLETION_CHECK_SCOPE,
                DETAIL_SEARCH_RESTRICT_SCOPE,
                QUERY_PAY_COUNT_LIMIT,
                SEARCH_FROM_FUTURE_DATE,
                cosmicApiUrl, cosmicAppId, cosmicAppSecuret, cosmicUserName,
                uploadPeriod,
                PROXY_USER_NAME, PROXY_USER_AUTHOR, PROXY_SECRET, PROXY_SECRET_VI
        );
    }

    @Override
    public String getPropertyConfigID() {
        // A fixed identifier for this settings group. Changing it changes the id under which the
        // group is exposed.
        return "common_business";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.COMMON_BUSINESS;
    }

    @Override
    public String getConfigName() {
        // ResManager.loadKDString looks up the localized title by resource key and project, with
        // the Chinese text as the default.
        return ResManager.loadKDString("业务配置", "BusinessPropertyConfig_51", "ebg-aqap-common");
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("通用业务配置", "BusinessPropertyConfig_52", "ebg-aqap-common");
    }

    public static final boolean isSearchFromFutureDate() {
        try {
            // getCurrentValueAsBoolean supplies the value. Any exception gives false, and
            // Boolean.FALSE is unboxed to the primitive return type.
            return SEARCH_FROM_FUTURE_DATE.getCurrentValueAsBoolean();
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * 是否开启第二通道功能，默认关闭
     */
    public static final boolean isOpenSecondDetailSwitch() {
        try {
            // Unlike isOpenDetailCompletionCheckSwitch, this relies on getCurrentValueAsBoolean to
            // interpret the stored on/off value. Any exception gives false.
            return SECOND_DETAIL_SWITCH.getCurrentValueAsBoolean();
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * 是否开启完整性检查功能，默认打开
     */
    public static final boolean isOpenDetailCompletionCheckSwitch() {
        try {
            // equalsIgnoreCase makes "ON" and "on" count as enabled. A null value gives false
            // without throwing, and only an exception from getCurrentValue reaches the catch and
            // gives true.
            return "on".equalsIgnoreCase(DETAIL_COMPLETION_CHECK_SWITCH.getCurrentValue());
        } catch (Exception e) {
            return Boolean.TRUE;
        }
    }

    /**
     * 手动拉取第二通道历史交易明细的开始日期+结束日期，最大跨度为15天
     */
    public static final String getSecondDetailHandStartDate() {
        try {
            // Returns the stored date text as is, with no check of the 15-day span. An exception
            // gives "", so callers must treat an empty string as no date.
            return SECOND_DETAIL_HAND_START_DATE.getCurrentValue();
        } catch (Exception e) {
            return "";
        }
    }

    public static final String getSecondDetailHandEndDate() {
        try {
            // Mirrors the start-date getter: the raw stored text, or "" on any exception.
            return SECOND_DETAIL_HAND_END_DATE.getCurrentValue();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 交易明细完整性检查时间范围(1,0表示前一天，7,0表示前7天内，30,0表示前30天内，60,30表示前60天到前30天之间)
     */
    public static final String getDetailCompletionCheckScope() {
        try {
            // Returns the raw pair text, for example "60,30", and leaves splitting to the caller.
            // The fallback "1,0" equals the item's default.
            return DETAIL_COMPLETION_CHECK_SCOPE.getCurrentValue();
        } catch (Exception e) {
            return "1,0";
        }
    }

    /**
     * 零点交易明细查询控制(单位:分钟，0表示不控制交易明细查询)，读取失败时返回60
     */
    public static final Integer getDetailSearchRestrictScope() {
        try {
            // A stored "90" gives 90. parseInt(null) throws NumberFormatException, so a value that
            // is absent falls back to 60, not to the item's default of "0".
            return Integer.parseInt(DETAIL_SEARCH_RESTRICT_SCOPE.getCurrentValue());
        } catch (Exception e) {
            return 60;
        }
    }

    /**
     * 交易明细第二通道查询天数，读取失败时返回3
     */
    public static final int getSecondDetailDays() {
        try {
            // A stored "5" gives 5. A non-numeric or null value gives 3, the same as the item's
            // default.
            return Integer.parseInt(SECOND_DETAIL_DAYS.getCurrentValue());
        } catch (Exception e) {
            return 3;
        }
    }

}
