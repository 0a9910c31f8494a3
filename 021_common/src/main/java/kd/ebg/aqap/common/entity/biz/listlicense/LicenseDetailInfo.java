/*
 * Records one module of a license listing: its code, its name and how many uses it counts.
 */
package kd.ebg.aqap.common.entity.biz.listlicense;

import java.io.Serializable;

public class LicenseDetailInfo implements Serializable {

    private String moduleCode;
    private String moduleName;
    /**
     * A primitive, so it reads 0 when never set; negative values are not rejected.
     */
    private int usedCount;

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }
}
