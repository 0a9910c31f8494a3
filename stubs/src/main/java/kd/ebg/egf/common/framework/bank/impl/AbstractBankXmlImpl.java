// Stand-in for the gateway framework's base of message-based bank services: the pack / send / recv /
// parse plumbing (from AbstractImpl), the stage flags, the call-rate gate and the paging state.
package kd.ebg.egf.common.framework.bank.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.EBContext;

public abstract class AbstractBankXmlImpl extends AbstractImpl {
    public static final String PROCESS_PACK = "PROCESS_PACK";
    public static final String PROCESS_CONNECTION = "PROCESS_CONNECTION";
    public static final String PROCESS_CONNECTED = "PROCESS_CONNECTED";
    public static final String PROCESS_PARSE = "PROCESS_PARSE";
    public static final String LOGIN_PROCESS_PACK = "LOGIN_PROCESS_PACK";
    public static final String LOGIN_PROCESS_CONNECTION = "LOGIN_PROCESS_CONNECTION";
    public static final String LOGIN_PROCESS_CONNECTED = "LOGIN_PROCESS_CONNECTED";
    public static final String LOGIN_PROCESS_PARSE = "LOGIN_PROCESS_PARSE";
    public static final String SIGN_PROCESS_PACK = "SIGN_PROCESS_PACK";
    public static final String SIGN_PROCESS_CONNECTION = "SIGN_PROCESS_CONNECTION";
    public static final String SIGN_PROCESS_CONNECTED = "SIGN_PROCESS_CONNECTED";
    public static final String SIGN_PROCESS_PARSE = "SIGN_PROCESS_PARSE";

    /**
     * Time of the last call per service class and bank login, for {@link #canDoIt()}.
     */
    private static final Map<String, Long> LAST_CALLS = new ConcurrentHashMap<>(16);

    private String currentPage = "0";
    private boolean lastPage = true;

    /**
     * Minimum time in milliseconds between two calls of this service for one bank login; 0 means
     * no limit.
     */
    public long getInterval() {
        return 0;
    }

    /**
     * False when the previous call of this service for the same bank login was less than
     * {@link #getInterval()} ago; otherwise records this call and returns true.
     */
    public boolean canDoIt() {
        long interval = getInterval();
        if (interval <= 0) {
            return true;
        }
        EBContext context = EBContext.getContext();
        String key = getClass().getName() + "#" + (context == null ? "" : context.getBankLoginID());
        long now = System.currentTimeMillis();
        synchronized (LAST_CALLS) {
            Long last = LAST_CALLS.get(key);
            if (last != null && now - last < interval) {
                return false;
            }
            LAST_CALLS.put(key, now);
            return true;
        }
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = String.valueOf(currentPage);
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * Whether the request is packed from the bank's code-less template rather than by pack().
     */
    public boolean isPackerAuto() {
        return false;
    }

    /**
     * Whether the answer is read with the bank's code-less definition rather than by parse().
     */
    public boolean isParserAuto() {
        return false;
    }

    /**
     * The code-less struct of this service; by default the name of its class.
     */
    public String getStructIdPacker() {
        return getClass().getSimpleName();
    }

    /**
     * The values a code-less template can use beside the business data: the ids of the current
     * request. The map is the caller's to add to.
     */
    public Map<String, String> getStructMapPacker() {
        Map<String, String> values = new HashMap<>(8);
        EBContext context = EBContext.getContext();
        if (context != null) {
            values.put("bankVersionID", context.getBankVersionID());
            values.put("bankLoginID", context.getBankLoginID());
            values.put("customID", context.getCustomID());
        }
        return values;
    }

    /**
     * The date pattern of the bank's code-less messages.
     */
    public String getDateStr() {
        return "yyyyMMdd";
    }

    /**
     * The packed message as it goes to the bank; a bank adds its envelope here.
     */
    public String getSendMsg(String message) {
        return message;
    }

    /**
     * The answer as the parser reads it; a bank removes its envelope here.
     */
    public String getReceiveMsg(String message) {
        return message;
    }
}
