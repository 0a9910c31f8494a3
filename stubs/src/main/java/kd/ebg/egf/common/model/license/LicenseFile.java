// Stand-in for the gateway framework's imported licence file bean.
package kd.ebg.egf.common.model.license;

public class LicenseFile {
    private String customId;
    private String fileName;

    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
