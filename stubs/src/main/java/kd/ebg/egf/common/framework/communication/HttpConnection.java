// Stand-in for the gateway framework's HTTP(S) connection: a POST over java.net.HttpURLConnection.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import com.google.common.io.ByteStreams;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class HttpConnection implements IConnection {
    private final String url;
    private final Map<String, String> headers;
    private final int timeoutMillis;
    private final String charset;
    private SSLSocketFactory sslSocketFactory;
    private HttpURLConnection connection;

    public HttpConnection(String url, Map<String, String> headers, int timeoutMillis, String charset) {
        this.url = url;
        this.headers = headers == null ? new LinkedHashMap<>(4) : new LinkedHashMap<>(headers);
        this.timeoutMillis = timeoutMillis;
        this.charset = charset;
    }

    /**
     * The TLS settings of an HTTPS connection; null keeps the JVM's default ones.
     */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public void openConnection() {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            if (!containsHeader("Content-Type")) {
                connection.setRequestProperty("Content-Type", "text/xml; charset=" + charset);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.connect();
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("连接银行失败：%1$s，%2$s", "HttpConnection_0", "ebg-egf-common", new Object[0]), url, e.getMessage()));
        }
    }

    private boolean containsHeader(String name) {
        for (String key : headers.keySet()) {
            if (name.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return connection.getOutputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("向银行发送报文失败：%1$s，%2$s", "HttpConnection_1", "ebg-egf-common", new Object[0]), url, e.getMessage()));
        }
    }

    @Override
    public InputStream getInputStream() {
        try {
            int code = connection.getResponseCode();
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                String body = readError();
                throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("银行返回HTTP状态%1$s：%2$s", "HttpConnection_2", "ebg-egf-common", new Object[0]), code, body));
            }
            return connection.getInputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("接收银行响应失败：%1$s，%2$s", "HttpConnection_3", "ebg-egf-common", new Object[0]), url, e.getMessage()));
        }
    }

    private String readError() throws IOException {
        InputStream error = connection.getErrorStream();
        if (error == null) {
            return "";
        }
        try (InputStream in = error) {
            return new String(ByteStreams.toByteArray(in), charset);
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void closeConnection() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
