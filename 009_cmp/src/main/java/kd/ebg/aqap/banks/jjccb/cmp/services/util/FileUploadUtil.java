/*
 * Sets up the framework's proxy upload with the name "uploadFile" and the current request's
 * charset.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.util;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * 通过前置代理上传批量文件（如代发工资文件）。
 */
public class FileUploadUtil extends AbstractProxyUploadImpl {

    @Override
    public String getUploadFile() {
        return "uploadFile";
    }

    @Override
    public String getCharSetName() {
        return RequestContextUtils.getCharset();
    }
}
