// Stand-in for the gateway framework's proxy a tenant's bank logins are reached through.
package kd.ebg.egf.common.model.proxy;

public class BankLoginProxyConfig {
    private String proxyHost;
    private String proxyPort;

    public String getProxyHost() { return proxyHost; }
    public void setProxyHost(String proxyHost) { this.proxyHost = proxyHost; }
    public String getProxyPort() { return proxyPort; }
    public void setProxyPort(String proxyPort) { this.proxyPort = proxyPort; }
}
