package kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;
import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Batch files exchanged with the bank's front-end machine through the front-end proxy: the
 * payment files the bank reads (uploadFile) and the result files it writes (downloadFile), in the
 * login's charset. A result file is read as one run of separated fields, its line breaks dropped.
 */
public class ABC_DCFileUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ABC_DCFileUtil.class);

    public void uploadFile(String fileName, String fileContent, String bizSeqId) {
        logger.info("批次{}上传文件{}", bizSeqId, fileName);
        // The anonymous proxy only names the proxy action and the login's charset; doBiz does the
        // transfer.
        AbstractProxyUploadImpl upload = new AbstractProxyUploadImpl() {
            @Override
            public String getUploadFile() {
                return "uploadFile";
            }

            @Override
            public String getCharSetName() {
                return RequestContextUtils.getCharset();
            }
        };
        // The content must be set before doBiz, which uploads it under fileName.
        upload.setFileContent(fileContent);
        upload.doBiz(fileName);
    }

    public String downloadFile(String fileName, String bizSeqId) {
        logger.info("批次{}下载文件{}", bizSeqId, fileName);
        // Line breaks are removed, not turned into separators: with '|' fields, "a|b|\r\nc|d|"
        // becomes "a|b|c|d|". A last field per line that lacks a trailing separator would merge
        // with the next line's first field.
        return new AbstractProxyDownloadImpl() {
            @Override
            public String getDownloadFile() {
                return "downloadFile";
            }

            @Override
            public String getCharSetName() {
                return RequestContextUtils.getCharset();
            }
        }.doBiz(fileName).replace("\r", "").replace("\n", "");
    }
}
