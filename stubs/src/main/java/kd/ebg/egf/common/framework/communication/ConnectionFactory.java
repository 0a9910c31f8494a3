// Stand-in for the gateway framework's connection factory: builds HTTP(S) or TCP connections to the
// address held by the current bank login (ip, exchangePort/signPort, exchangeProtocol/signProtocol,
// uri, timeout in minutes, charset).
package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class ConnectionFactory {
    private static final int DEFAULT_TIMEOUT_MINUTES = 1;

    private String ip;
    private String exchangePort;
    private String signPort;
    private String exchangeProtocol;
    private String signProtocol;
    private String uri;
    private int timeoutMillis;
    private String charset;
    private final Map<String, String> httpHeaders = new LinkedHashMap<>(8);
    private SSLSocketFactory sslSocketFactory;

    /**
     * A factory set up from the parameters of the bank login of the current request.
     */
    public static ConnectionFactory getInstanceAutoInit() {
        ConnectionFactory factory = new ConnectionFactory();
        factory.ip = RequestContextUtils.getBankParameterValue("ip");
        factory.exchangePort = RequestContextUtils.getBankParameterValue("exchangePort");
        factory.signPort = RequestContextUtils.getBankParameterValue("signPort");
        factory.exchangeProtocol = valueOr(RequestContextUtils.getBankParameterValue("exchangeProtocol"), "HTTP");
        factory.signProtocol = valueOr(RequestContextUtils.getBankParameterValue("signProtocol"), "HTTP");
        factory.uri = valueOr(RequestContextUtils.getBankParameterValue("exchangeUri"),
                valueOr(RequestContextUtils.getBankParameterValue("uri"), ""));
        String timeout = RequestContextUtils.getBankParameterValue("timeout");
        int minutes = isBlank(timeout) ? DEFAULT_TIMEOUT_MINUTES : Integer.parseInt(timeout.trim());
        factory.timeoutMillis = minutes * 60 * 1000;
        factory.charset = RequestContextUtils.getCharset();
        return factory;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    /**
     * The TLS settings (client certificate, trust) an HTTPS connection uses instead of the JVM's
     * default ones.
     */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * The connection that carries the business messages (exchange port and protocol).
     */
    public IConnection createExchangeConnection() {
        return createConnection(exchangeProtocol, exchangePort);
    }

    /**
     * The connection to the signing service of the front-end machine (sign port and protocol).
     */
    public IConnection createSignConnection() {
        return createConnection(signProtocol, signPort);
    }

    private IConnection createConnection(String protocol, String port) {
        if (isBlank(ip) || isBlank(port)) {
            throw EBExceiptionUtil.connectionException(ResManager.loadKDString("银行登录未配置IP或端口。", "ConnectionFactory_1", "ebg-egf-common", new Object[0]));
        }
        if ("HTTP".equalsIgnoreCase(protocol) || "HTTPS".equalsIgnoreCase(protocol)) {
            HttpConnection connection = new HttpConnection(buildUrl(protocol.toLowerCase(), port.trim()), httpHeaders, timeoutMillis, charset);
            connection.setSSLSocketFactory(sslSocketFactory);
            return connection;
        } else if ("TCP".equalsIgnoreCase(protocol)) {
            return new TcpConnection(ip.trim(), Integer.parseInt(port.trim()), timeoutMillis);
        }
        throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("不支持的协议类型 %s", "ConnectionFactory_0", "ebg-egf-common",
                new Object[0]), protocol));
    }

    private String buildUrl(String scheme, String port) {
        String path = uri == null ? "" : uri.trim();
        if (!path.isEmpty() && !path.startsWith("/")) {
            path = "/" + path;
        }
        return scheme + "://" + ip.trim() + ":" + port + path;
    }

    private static String valueOr(String value, String defaultValue) {
        return isBlank(value) ? defaultValue : value.trim();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
