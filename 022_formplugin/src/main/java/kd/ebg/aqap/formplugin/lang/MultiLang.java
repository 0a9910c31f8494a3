/*
 * Supplies the form plug-ins' message texts. Each method loads a text from the ebg-aqap-formplugin
 * resource under its own key, MultiLang_0 to MultiLang_10, passing the Chinese text along. The
 * four methods that take arguments fill them in with String.format.
 */
package kd.ebg.aqap.formplugin.lang;

import kd.bos.dataentity.resource.ResManager;

/**
 * 统一管理提示语
 */
public class MultiLang {

    public static String getSaveSuccessTip() {
        return ResManager.loadKDString("保存成功。", "MultiLang_0", "ebg-aqap-formplugin");
    }

    public static String getSelectBankTip() {
        return ResManager.loadKDString("请先在左侧选择具体的银行。", "MultiLang_1", "ebg-aqap-formplugin");
    }

    public static String getCheckLinkErrorTip(String bankLogin) {
        // The loaded text is formatted afterwards, so whatever text comes back must keep its %s.
        // One specifier too many throws MissingFormatArgumentException, while a missing one just
        // drops the argument.
        return String.format(ResManager.loadKDString("%s测试连接失败，请检查服务网关地址和端口配置。", "MultiLang_2", "ebg-aqap-formplugin"), bankLogin);
    }

    public static String getDeleteBankAcntTip(String bankLogin) {
        return String.format(ResManager.loadKDString("删除前置机%s失败，当前前置机关联了银行账户，请先删除或者移交相关账户至其他主前置机。", "MultiLang_3", "ebg-aqap-formplugin"), bankLogin);
    }

    public static String getDataEmptyTip() {
        return ResManager.loadKDString("暂无数据。", "MultiLang_4", "ebg-aqap-formplugin");
    }

    public static String getMobileNotEmptyTip() {
        return ResManager.loadKDString("启动预警时，接收手机不能为空。", "MultiLang_5", "ebg-aqap-formplugin");
    }

    /**
     * The position counts from 1.
     */
    public static String getPhoneNumberFormatTip(int index) {
        // The int is printed through %s, so getPhoneNumberFormatTip(2) puts "2" into the text.
        return String.format(ResManager.loadKDString("第%s个手机号码格式有误。", "MultiLang_6", "ebg-aqap-formplugin"), index);
    }

    /**
     * Both positions count from 1.
     */
    public static String getPhoneNumberRepeatTip(int beforeIndex, int index) {
        // Positional specifiers tie each index to its place: getPhoneNumberRepeatTip(1, 3) puts 1
        // in the first and 3 in the second, even in a text that orders them differently.
        return String.format(ResManager.loadKDString("第%1$s个与第%2$s个手机号码重复。", "MultiLang_7", "ebg-aqap-formplugin"), beforeIndex, index);
    }

    public static String getAddNewSuccessTip() {
        return ResManager.loadKDString("新增成功。", "MultiLang_8", "ebg-aqap-formplugin");
    }

    public static String getAddNewRepeatTip() {
        return ResManager.loadKDString("当前银行已经存在业务配置记录，请勿重复新增。", "MultiLang_9", "ebg-aqap-formplugin");
    }

    public static String getCBSBankTip() {
        return ResManager.loadKDString("当前银行不是CBS银行，请选择CBS银行。", "MultiLang_10", "ebg-aqap-formplugin");
    }
}
