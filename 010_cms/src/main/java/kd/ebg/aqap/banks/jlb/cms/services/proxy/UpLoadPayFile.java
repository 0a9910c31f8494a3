/*
 * Describes a proxy payment-file upload with a fixed upload name and GBK charset, holding the file
 * content that is set before it is read.
 */
package kd.ebg.aqap.banks.jlb.cms.services.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;

public class UpLoadPayFile extends AbstractProxyUploadImpl {
    private String fileContent;
    @Override
    public String getUploadFile() {
        return "uploadFile";
    }

    @Override
    public String getFileContent() {
        // Returns null until setFileContent has been called.
        return fileContent;
    }

    @Override
    public String getCharSetName() {
        return "GBK";
    }

    @Override
    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }
}
