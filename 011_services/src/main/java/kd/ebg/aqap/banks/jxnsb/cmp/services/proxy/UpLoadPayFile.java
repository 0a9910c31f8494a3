/*
 * Sets up the framework's proxy upload of salary files with the name "uploadFile" and the current
 * request's charset.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * 通过前置代理上传代发工资文件。
 */
public class UpLoadPayFile extends AbstractProxyUploadImpl {

    @Override
    public String getUploadFile() {
        return "uploadFile";
    }

    @Override
    public String getCharSetName() {
        return RequestContextUtils.getCharset();
    }
}
