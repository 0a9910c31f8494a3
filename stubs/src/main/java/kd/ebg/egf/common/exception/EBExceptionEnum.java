// Stand-in for the gateway framework's stage codes of a call to a bank's front-end machine; the id
// is the process flag of the context and the error code of a failure at that stage.
package kd.ebg.egf.common.exception;

public enum EBExceptionEnum {
    PROXY_PACK_EXCEPTION("ProxyPackException"),
    PROXY_CONNECTION_EXCEPTION("ProxyCreateConnectionException"),
    PROXY_CONNECTED_EXCEPTION("ProxyConnectionException"),
    PROXY_PARSE_EXCEPTION("ProxyParseException");

    private final String id;

    EBExceptionEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
