/*
 * Supplies the download action name and the context charset to the framework's file download.
 * QueryPayParser uses it to fetch a result file.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.salary;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;
import kd.ebg.egf.common.context.EBContext;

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
