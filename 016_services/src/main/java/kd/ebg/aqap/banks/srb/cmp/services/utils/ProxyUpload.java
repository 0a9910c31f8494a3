/*
 * Carries one file's content into the inherited upload flow. That flow reads the fixed name
 * "uploadFile", this content, and the charset from the current EBContext.
 */
package kd.ebg.aqap.banks.srb.cmp.services.utils;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;
import kd.ebg.egf.common.context.EBContext;

/**
 * @ClassName: ProxyUpload
 */
public class ProxyUpload extends AbstractProxyUploadImpl {
    /**
     * Set once by the constructor, where FileUtil passes the caller's content straight through.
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

    @Override
    public String getCharSetName() {
        return EBContext.getContext().getCharsetName();
    }
}
