// Stand-in for the gateway framework's access to the current request context: the bank login's
// parameters (ip, port, charset, uri, any key) as stored in the bank login's config, and the
// running parameters of the request.
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.framework.conf.IParameter;

public final class RequestContextUtils {
    private static final String DEFAULT_CHARSET = "UTF-8";

    private RequestContextUtils() {
    }

    public static EBContext getRequestContext() {
        return EBContext.getContext();
    }

    /**
     * The bank login's parameters, loaded from its stored config on first use in this context.
     */
    public static IParameter getParameter() {
        EBContext context = EBContext.getContext();
        if (context.getParameter() == null) {
            EBContext.initParameter();
        }
        return context.getParameter();
    }

    public static String getBankParameterValue(String key) {
        return getParameter().getBankParameter(key);
    }

    /**
     * The context's charset, else the bank login's "charset" parameter, else UTF-8.
     */
    public static String getCharset() {
        EBContext context = EBContext.getContext();
        if (context.getCharsetName() != null && !context.getCharsetName().isEmpty()) {
            return context.getCharsetName();
        }
        String charset = getBankParameterValue("charset");
        return charset == null || charset.trim().isEmpty() ? DEFAULT_CHARSET : charset.trim();
    }

    public static String getRunningParam(String key) {
        return EBContext.getContext().getRunningParams().get(key);
    }

    public static void setRunningParam(String key, String value) {
        EBContext.getContext().getRunningParams().put(key, value);
    }
}
