/*
 * Stand-in for the platform's request context: the account a request runs for, bound to its thread.
 */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String accountId;

    private RequestTimeoutContext requestTimeoutContext;

    public RequestContext(String accountId) {
        this.accountId = accountId;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext requestContext) {
        CURRENT.set(requestContext);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setRequestTimeoutContext(RequestTimeoutContext requestTimeoutContext) {
        this.requestTimeoutContext = requestTimeoutContext;
    }
}
