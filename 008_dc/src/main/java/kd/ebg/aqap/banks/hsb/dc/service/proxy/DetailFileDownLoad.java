/*
 * Detail-file download handler that returns fetchFile as the name of its download file and GBK as
 * its character set.
 */
package kd.ebg.aqap.banks.hsb.dc.service.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

public class DetailFileDownLoad extends AbstractProxyDownloadImpl {

    private static String downloadFile = "fetchFile";

    @Override
    public String getDownloadFile() {
        return downloadFile;
    }

    @Override
    public String getCharSetName() {
        return "GBK";
    }
}
