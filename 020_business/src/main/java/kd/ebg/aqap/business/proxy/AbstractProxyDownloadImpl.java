package kd.ebg.aqap.business.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Fetches a file from the bank's front-end proxy over HTTP: GET
 * {@code http://<front_proxy_ip or ip>:<frontProxy_Port>/<getDownloadFile()>?fileName=<name>}
 * ("downloadFile" or "fetchFile"); the body is the file, decoded with getCharSetName().
 */
public abstract class AbstractProxyDownloadImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractProxyDownloadImpl.class);

    /**
     * The proxy's download action, e.g. "downloadFile" or "fetchFile".
     */
    public abstract String getDownloadFile();

    /**
     * Charset used to decode the proxy's bytes. An unknown name makes the decode throw, and doBiz
     * reports that as a download failure.
     */
    public abstract String getCharSetName();

    /**
     * The content of fileName; any failure throws.
     */
    public String doBiz(String fileName) {
        HttpURLConnection conn = null;
        try {
            // The host, port, protocol and time-out come from the current bank login's parameters,
            // so this must run inside a request context with a bank login.
            conn = AbstractProxyUploadImpl.ProxyAddress.open(getDownloadFile(), fileName);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Any status other than 200 fails before the body is read, so an error page is never
            // returned as file content.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // The whole body is buffered and decoded once, so a multibyte character split across
            // two reads still decodes correctly.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            }
            logger.info("前置代理下载文件成功：{}", fileName);
            return new String(bytes.toByteArray(), getCharSetName());
        } catch (Exception e) {
            // Every failure, including a non-200 status or a bad charset, leaves as a service
            // exception that names the file.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("前置代理下载文件%1$s失败：%2$s", "AbstractProxyDownloadImpl_0", "ebg-aqap-business", new Object[0]), fileName, e.getMessage()), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
