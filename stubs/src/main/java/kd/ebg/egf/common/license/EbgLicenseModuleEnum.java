// Stand-in for the gateway framework's licence modules: code, name, business scope, display order.
package kd.ebg.egf.common.license;

import kd.bos.dataentity.resource.ResManager;

public enum EbgLicenseModuleEnum {
    PAY("EBG_AQAP", 1),
    NOTE("EBG_NOTE", 2);

    private final String moduleCode;
    private final int sort;

    EbgLicenseModuleEnum(String moduleCode, int sort) {
        this.moduleCode = moduleCode;
        this.sort = sort;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public int getSort() {
        return sort;
    }

    public String getModuleName() {
        if (this == NOTE) {
            return ResManager.loadKDString("电子商业汇票接口", "EbgLicenseModuleEnum_1", "ebg-egf-common", new Object[0]);
        }
        return ResManager.loadKDString("银企接口", "EbgLicenseModuleEnum_0", "ebg-egf-common", new Object[0]);
    }

    /**
     * The business the module's licence covers; empty for an unknown code.
     */
    public static String getBusinessScopeWithModuleCode(String moduleCode) {
        if (PAY.moduleCode.equalsIgnoreCase(moduleCode)) {
            return ResManager.loadKDString("付款、余额、交易明细、回单", "EbgLicenseModuleEnum_2", "ebg-egf-common", new Object[0]);
        }
        if (NOTE.moduleCode.equalsIgnoreCase(moduleCode)) {
            return ResManager.loadKDString("电子商业汇票", "EbgLicenseModuleEnum_3", "ebg-egf-common", new Object[0]);
        }
        return "";
    }
}
