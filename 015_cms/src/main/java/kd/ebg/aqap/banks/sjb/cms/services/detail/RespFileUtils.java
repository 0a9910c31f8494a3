package kd.ebg.aqap.banks.sjb.cms.services.detail;

import kd.ebg.aqap.banks.sjb.cms.services.payment.salary.ProxyDownload;

/**
 * Reads the answer files that the bank leaves on the front-end proxy (details, history balances).
 */
public class RespFileUtils {

    public String getRspFileData(String fileName) {
        return new ProxyDownload().doBiz(fileName);
    }
}
