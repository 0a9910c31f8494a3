// Stand-in for the gateway framework's licence summary of a tenant.
package kd.ebg.egf.common.license;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.model.license.LicenseDetail;

public class TenantInfo {
    private String tenantId;
    private String groupNumber;
    private String groupName;
    private String calcType;
    private String fileType;
    private String region;
    private String licenseVersion;
    private LocalDateTime deadline;
    private int totalLicenseCount;
    private int usedLicenseCount;
    private List<LicenseDetail> infos = new ArrayList<>();

    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getGroupNumber() { return groupNumber; }
    public String getGroupName() { return groupName; }
    public String getCalcType() { return calcType; }
    public String getFileType() { return fileType; }
    public String getRegion() { return region; }
    public String getLicenseVersion() { return licenseVersion; }
    public LocalDateTime getDeadline() { return deadline; }

    /** The deadline as text, "yyyy-MM-dd HH:mm:ss"; null when there is none. */
    public String getExpiredDate() {
        return deadline == null ? null : deadline.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public void setDeadline(LocalDateTime deadline) { this.deadline = deadline; }
    public int getTotalLicenseCount() { return totalLicenseCount; }
    public int getUsedLicenseCount() { return usedLicenseCount; }
    public List<LicenseDetail> getInfos() { return infos; }

    /**
     * Granted less used; below zero when more is used than granted.
     */
    public int getUnusedLicenseCount() {
        return totalLicenseCount - usedLicenseCount;
    }
}
