/*
 * Payment query file download handler that returns the name downloadFile and uses the same GBK
 * character set as the detail download.
 */
package kd.ebg.aqap.banks.hsb.dc.service.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

public class QueryPayFileDownLoad extends AbstractProxyDownloadImpl {

    private static String downloadFile = "downloadFile";

    @Override
    public String getDownloadFile() {
        return downloadFile;
    }

    @Override
    public String getCharSetName() {
        return "GBK";
    }
}
