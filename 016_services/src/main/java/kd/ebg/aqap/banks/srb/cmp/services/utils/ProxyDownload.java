/*
 * Supplies the settings the inherited download flow reads: the fixed name "downloadFile" and the
 * charset taken from the current EBContext.
 */
package kd.ebg.aqap.banks.srb.cmp.services.utils;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;
import kd.ebg.egf.common.context.EBContext;

/**
 * @ClassName: ProxyDownload
 */
public class ProxyDownload extends AbstractProxyDownloadImpl {
    @Override
    public String getDownloadFile() {
        return "downloadFile";
    }

    @Override
    public String getCharSetName() {
        return EBContext.getContext().getCharsetName();
    }
}
