// Stand-in for the gateway framework's reader of a bank login's parameters (ip, ports, charset, ...).
package kd.ebg.egf.common.framework.conf;

public interface IParameter {

    /**
     * The value of the bank login parameter with this key, or null when the login has none.
     */
    String getBankParameter(String key);
}
