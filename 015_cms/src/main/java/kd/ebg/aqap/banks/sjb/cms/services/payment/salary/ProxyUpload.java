/*
 * Holds the detail text that PayPacker builds and gives it to the framework's upload, together
 * with the upload action name and the context charset.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.salary;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;
import kd.ebg.egf.common.context.EBContext;

public class ProxyUpload extends AbstractProxyUploadImpl {

    /**
     * Set in the constructor and read back by getFileContent, which the base class calls when it
     * performs the upload.
     */
    private String fileContent;

    public ProxyUpload(String fileContent) {
        this.fileContent = fileContent;
    }

    @Override
    public String getUploadFile() {
        return "uploadFile";
    }

    @Override
    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String content) {
        this.fileContent = content;
    }

    @Override
    public String getCharSetName() {
        return EBContext.getContext().getCharsetName();
    }
}
