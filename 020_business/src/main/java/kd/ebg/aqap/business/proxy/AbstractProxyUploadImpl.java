package kd.ebg.aqap.business.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Uploads a file to the bank's front-end proxy over HTTP: POST
 * {@code http://<front_proxy_ip or ip>:<frontProxy_Port>/<getUploadFile()>?fileName=<name>} with
 * the file content, encoded with getCharSetName(), as the body. The proxy answers 200 once the
 * file is stored under that name. frontProxyProtocol (default http) and frontProxy_timeOut (minutes,
 * default 1) come from the bank login too.
 */
public abstract class AbstractProxyUploadImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractProxyUploadImpl.class);

    /**
     * Body of the next upload. Null is sent as an empty body.
     */
    private String fileContent;

    /**
     * The proxy's upload action, e.g. "uploadFile".
     */
    public abstract String getUploadFile();

    public abstract String getCharSetName();

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    /**
     * Sends the content under fileName; true once the proxy accepted it, otherwise it throws.
     */
    public boolean doBiz(String fileName) {
        // A missing content uploads an empty file instead of failing.
        String content = getFileContent() == null ? "" : getFileContent();
        HttpURLConnection conn = null;
        try {
            conn = ProxyAddress.open(getUploadFile(), fileName);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // The body must be written and the stream closed before getResponseCode, which
            // completes the request and waits for the answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(content.getBytes(getCharSetName()));
            }
            int code = conn.getResponseCode();
            // Only 200 counts as stored. Any other status throws, and the catch below turns it
            // into a service exception.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                while (in.read() != -1) {
                    // drain the proxy's answer
                }
            }
            logger.info("前置代理上传文件成功：{}", fileName);
            return true;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("前置代理上传文件%1$s失败：%2$s", "AbstractProxyUploadImpl_0", "ebg-aqap-business", new Object[0]), fileName, e.getMessage()), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Address of the front-end proxy of the current bank login.
     */
    static class ProxyAddress {
        /**
         * Shared by upload and download. front_proxy_ip falls back to the login's "ip" when empty.
         * The protocol defaults to http and is lower-cased, so "HTTPS" works. The port is used
         * exactly as configured.
         */
        static HttpURLConnection open(String action, String fileName) throws IOException {
            String ip = RequestContextUtils.getBankParameterValue("front_proxy_ip");
            if (StringUtils.isEmpty(ip)) {
                ip = RequestContextUtils.getBankParameterValue("ip");
            }
            String port = RequestContextUtils.getBankParameterValue("frontProxy_Port");
            String protocol = RequestContextUtils.getBankParameterValue("frontProxyProtocol");
            protocol = StringUtils.isEmpty(protocol) ? "http" : protocol.toLowerCase();
            // URLEncoder uses form encoding in UTF-8, so "a b.txt" is sent as "a+b.txt" and
            // non-ASCII names become %XX bytes.
            String url = protocol + "://" + ip + ":" + port + "/" + action + "?fileName=" + URLEncoder.encode(fileName, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            String timeout = RequestContextUtils.getBankParameterValue("frontProxy_timeOut");
            // frontProxy_timeOut is in minutes: "2" gives 120000 ms and empty gives 60000 ms. The
            // same value bounds both the connect and each read. A non-numeric value throws, and
            // the caller reports it as a failure.
            int millis = StringUtils.isEmpty(timeout) ? 60000 : Integer.parseInt(timeout.trim()) * 60000;
            conn.setConnectTimeout(millis);
            conn.setReadTimeout(millis);
            return conn;
        }
    }
}
