/*
 * Upload handler that returns uploadFile as its upload name and GBK as its character set, and
 * keeps a file content string.
 */
package kd.ebg.aqap.banks.hsb.dc.service.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;

public class FileUpload extends AbstractProxyUploadImpl {

    private static String uploadFile = "uploadFile";

    /**
     * Stays null until setFileContent is called, and the getter returns the last value set.
     */
    private String fileContent;

    @Override
    public String getUploadFile() {
        return uploadFile;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    @Override
    public String getCharSetName() {
        return "GBK";
    }
}
