package kd.ebg.aqap.banks.abc.dc.ext;

import kd.ebg.aqap.banks.abc.dc.AbcDcMetaDataImpl;
import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Records the bank answers in a file (FileFlag 1): the file named in Cmp/BatchFileName is fetched
 * from the front-end proxy and its "|"-ended fields are returned as one flat array, line breaks
 * dropped. A file not yet written is fetched again after the login's waiting4Data interval.
 */
public class ResponseFileUtils {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ResponseFileUtils.class);
    /**
     * At most three fetches in all, with a wait between two of them; the exception of the third
     * failure goes to the caller.
     */
    private static final int TRIES = 3;

    public static String[] getDetailRspRecords(String fileName, String bizSeqId) {
        return StringUtils.split(fetch(fileName, bizSeqId), "|");
    }

    public static String[] getBalanceRspRecords(String fileName, String bizSeqId) {
        return StringUtils.split(fetch(fileName, bizSeqId), "|");
    }

    private static String fetch(String fileName, String bizSeqId) {
        AbstractProxyDownloadImpl download = new AbstractProxyDownloadImpl() {
            @Override
            public String getDownloadFile() {
                return "fetchFile";
            }

            @Override
            public String getCharSetName() {
                return RequestContextUtils.getCharset();
            }
        };
        for (int i = 1; ; i++) {
            try {
                String content = download.doBiz(fileName);
                // Line breaks are dropped before the split, so records and fields are told apart
                // by "|" alone.
                return content.replace("\r", "").replace("\n", "");
            } catch (RuntimeException e) {
                if (i >= TRIES) {
                    throw e;
                }
                logger.info("批次{}的响应文件{}尚未取到，等待后重试", bizSeqId, fileName);
                waitForData();
            }
        }
    }

    private static void waitForData() {
        String wait = StringUtils.norm(RequestContextUtils.getBankParameterValue(AbcDcMetaDataImpl.waiting4Data));
        try {
            // The waiting4Data value is read as milliseconds and defaults to 500 when unset; a
            // non-numeric value makes parseLong throw out of the fetch.
            Thread.sleep(wait.isEmpty() ? 500L : Long.parseLong(wait));
        } catch (InterruptedException e) {
            // The interrupt flag is set again before the exception, so callers still see the
            // thread as interrupted.
            Thread.currentThread().interrupt();
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
