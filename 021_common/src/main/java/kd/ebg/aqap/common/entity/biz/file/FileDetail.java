/*
 * Pairs a file name with a download URL string; neither is checked, so either may be null, empty
 * or malformed.
 */
package kd.ebg.aqap.common.entity.biz.file;

import java.io.Serializable;

public class FileDetail implements Serializable {

    private String fileName;
    private String downloadUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
