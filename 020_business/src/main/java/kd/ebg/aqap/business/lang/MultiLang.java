/*
 * Supplies the business module's user-facing messages. Each static method looks up a localized
 * text by a fixed key in the "ebg-aqap-business" resource group through ResManager.loadKDString,
 * passing the Chinese default text. Two of the methods also fill a %s placeholder in the loaded
 * text with String.format, so a translation for those keys must keep exactly one %s.
 */
package kd.ebg.aqap.business.lang;

import kd.bos.dataentity.resource.ResManager;

/**
 * 统一管理提示语
 *
 *
 */
public class MultiLang {

    public static String getBankRequestDataEmptyTip() {
        return ResManager.loadKDString("打包后待发送的数据不能为空。", "MultiLang_0", "ebg-aqap-business");
    }

    /**
     * The interval is turned into its decimal string before formatting. For a value of 500, "500"
     * takes the place of %s, and the message text treats it as milliseconds.
     */
    public static String getLimitRateTip(long value) {
        String time = String.valueOf(value);
        return String.format(ResManager.loadKDString("接口限流，调用频率为：%s毫秒。", "MultiLang_1", "ebg-aqap-business"), time);
    }

    public static String getAccountEmptyTip() {
        return ResManager.loadKDString("账号不能为空", "MultiLang_2", "ebg-aqap-business");
    }

    public static String getIncomeAccountEmptyTip() {
        return ResManager.loadKDString("收款账号不能为空。", "MultiLang_3", "ebg-aqap-business");
    }
    public static String getIncomeBankEmptyTip() {
        return ResManager.loadKDString("收款行名不能为空。", "MultiLang_4", "ebg-aqap-business");
    }

    /**
     * The offending account goes into the %s slot as given, so a null account prints as "null".
     */
    public static String getIncomeAccountIllegalTip(String account) {
        return String.format(ResManager.loadKDString("收款账号包含非法字符%s。", "MultiLang_5", "ebg-aqap-business"), account);
    }

    public static String getAccountNameEmptyTip() {
        return ResManager.loadKDString("账号户名不能为空。", "MultiLang_6", "ebg-aqap-business");
    }
    public static String getAccountCnapEmptyTip() {
        return ResManager.loadKDString("账号行名不能为空。", "MultiLang_7", "ebg-aqap-business");
    }


    /**
     * Unlike getAccountEmptyTip, this reports an account that was supplied but does not exist, not
     * one left blank.
     */
    public static String getAccountIsEmptyTip() {
        return ResManager.loadKDString("此账号在银企云里不存在。", "MultiLang_8", "ebg-aqap-business");
    }

    public static String getRequestEmptyTip() {
        return ResManager.loadKDString("请求对象不能为空。", "MultiLang_9", "ebg-aqap-business");
    }

    public static String getRequestHeaderEmptyTip() {
        return ResManager.loadKDString("请求头不能为空。", "MultiLang_10", "ebg-aqap-business");
    }

    public static String getRequestBodyEmptyTip() {
        return ResManager.loadKDString("请求体不能为空。", "MultiLang_11", "ebg-aqap-business");
    }
    /**
     * Reports a blank batch number. The next method reports a batchSeqID that does not exist.
     */
    public static String getBatchNotEmptyTip() {
        return ResManager.loadKDString("批次号不能为空。", "MultiLang_12", "ebg-aqap-business");
    }
    public static String getBatchEmptyTip() {
        return ResManager.loadKDString("batchSeqID 不存在。", "MultiLang_13", "ebg-aqap-business");
    }

    /**
     * Unlike the validation messages above, this text reports that the transaction result is
     * unknown and will be synchronized later.
     */
    public static String getUnknownStatusTip() {
        return ResManager.loadKDString("请求发出后出现异常，交易结果未知，稍后同步。", "MultiLang_14", "ebg-aqap-business");
    }
    public static String getReturnNotEmptyTip() {
        return ResManager.loadKDString("返回对象不能为空值。", "MultiLang_15", "ebg-aqap-business");
    }
    public static String getReturnDataEmptyTip() {
        return ResManager.loadKDString("返回的明细不能为空值。", "MultiLang_16", "ebg-aqap-business");
    }
}
