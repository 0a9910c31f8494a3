/*
 * Maps wallet type codes and wallet level codes to labels through ResManager, using the
 * ebg-egf-common resource bundle; an unknown code gives an empty string.
 */
package kd.ebg.aqap.common.utils;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangCommon {

    /**
     * Only WT09 and WT10 have labels. A null item throws NullPointerException, because switching
     * on a null String does.
     */
    public static String getAccEcnyType(String item) {

        switch (item) {
            case "WT09":
                return ResManager.loadKDString("对公钱包", "MultiLang_01", "ebg-egf-common", new Object[0]);
            case "WT10":
                return ResManager.loadKDString("对公子钱包", "MultiLang_02", "ebg-egf-common", new Object[0]);
            default:
                return "";

        }

    }

    /**
     * Works like getAccEcnyType, but for levels WL01 to WL05, each with its own resource ID; a
     * null item likewise throws.
     */
    public static String getAccEcnyLevel(String item) {

        switch (item) {
            case "WL01":
                return ResManager.loadKDString("一类钱包", "MultiLang_03", "ebg-egf-common", new Object[0]);
            case "WL02":
                return ResManager.loadKDString("二类钱包", "MultiLang_04", "ebg-egf-common", new Object[0]);
            case "WL03":
                return ResManager.loadKDString("三类钱包", "MultiLang_05", "ebg-egf-common", new Object[0]);
            case "WL04":
                return ResManager.loadKDString("四类钱包", "MultiLang_06", "ebg-egf-common", new Object[0]);
            case "WL05":
                return ResManager.loadKDString("五类钱包", "MultiLang_07", "ebg-egf-common", new Object[0]);
            default:
                return "";

        }

    }


}
