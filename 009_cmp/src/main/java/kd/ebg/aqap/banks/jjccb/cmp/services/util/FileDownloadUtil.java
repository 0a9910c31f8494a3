/*
 * Sets up the framework's proxy download with the name "downloadFile" and the current request's
 * charset.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.util;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * 从前置代理下载银行返回的文件（如交易明细文件）。
 */
public class FileDownloadUtil extends AbstractProxyDownloadImpl {

    @Override
    public String getDownloadFile() {
        return "downloadFile";
    }

    @Override
    public String getCharSetName() {
        return RequestContextUtils.getCharset();
    }
}
