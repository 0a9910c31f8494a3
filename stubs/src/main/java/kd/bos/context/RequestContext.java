// Stand-in for the host platform's request context: per thread, the tenant, account and user a
// request runs for, and its trace id.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String tenantId;
    private String accountId;
    private String userId;
    private String userName;
    private String traceId = UUID.randomUUID().toString().replace("-", "");

    /** The current thread's context; a thread that has none gets an empty one. */
    public static RequestContext get() {
        RequestContext c = CURRENT.get();
        if (c == null) {
            c = new RequestContext();
            CURRENT.set(c);
        }
        return c;
    }

    /** Makes the context the current thread's (null removes it). */
    public static void set(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /** A copy, for handing the context to another thread. */
    public RequestContext copy() {
        RequestContext c = new RequestContext();
        c.tenantId = tenantId;
        c.accountId = accountId;
        c.userId = userId;
        c.userName = userName;
        c.traceId = traceId;
        return c;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The user's id as a number; 0 when no user (or no numeric id) is set. */
    public long getCurrUserId() {
        return userId != null && userId.matches("\\d{1,18}") ? Long.parseLong(userId) : 0L;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTraceId() {
        return traceId;
    }
}
