// Stand-in for the gateway framework's translatable texts of account types.
package kd.ebg.egf.common.framework.lang;

public final class MultiLang {
    private MultiLang() {
    }

    /**
     * The translatable name of an account type code; an unknown code names itself.
     */
    public static MultiLangEnumBridge getMlAccountType(String accountType) {
        String code = accountType == null ? "" : accountType.toLowerCase();
        switch (code) {
            case "normal":
                return new MultiLangEnumBridge("普通账户", "MultiLang_0", "ebg-egf-common");
            case "caizi":
                return new MultiLangEnumBridge("财资账户", "MultiLang_1", "ebg-egf-common");
            case "vcp":
                return new MultiLangEnumBridge("VCP账户", "MultiLang_2", "ebg-egf-common");
            case "fixed":
                return new MultiLangEnumBridge("定期账户", "MultiLang_3", "ebg-egf-common");
            case "cashpool":
            case "cash_pool":
                return new MultiLangEnumBridge("现金池账户", "MultiLang_4", "ebg-egf-common");
            case "notice":
                return new MultiLangEnumBridge("通知存款账户", "MultiLang_5", "ebg-egf-common");
            case "vitual":
                return new MultiLangEnumBridge("虚拟账户", "MultiLang_6", "ebg-egf-common");
            case "mutilevel":
            case "multilevel":
                return new MultiLangEnumBridge("多级账户", "MultiLang_7", "ebg-egf-common");
            default:
                return new MultiLangEnumBridge(accountType, null, null);
        }
    }

    public static String getAccountType(String accountType) {
        return getMlAccountType(accountType).loadKDString();
    }
}
