/*
 * Stand-in for the platform's request timeout context: one request's operation, timeout and
 * timing, bound to its thread while a TimeoutHandle watches it.
 */
package kd.bos.context;

public class RequestTimeoutContext {

    private static final ThreadLocal<RequestTimeoutContext> CURRENT = new ThreadLocal<>();

    private final String requestOperation;
    private final String requestUri;
    private final int timeout;
    private String appId;
    private boolean automaticTimeout;
    private long startTime;
    private boolean timeoutExceptionThrown;
    private boolean timeoutByManually;

    public RequestTimeoutContext(String requestOperation, String requestUri, int timeout) {
        this.requestOperation = requestOperation;
        this.requestUri = requestUri;
        this.timeout = timeout;
    }

    public static RequestTimeoutContext get() {
        return CURRENT.get();
    }

    public static void set(RequestTimeoutContext requestTimeoutContext) {
        CURRENT.set(requestTimeoutContext);
    }

    public RequestTimeoutContext setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getRequestOperation() {
        return requestOperation;
    }

    public boolean isWebRequest() {
        return "WebRequest".equals(requestOperation);
    }

    /** In milliseconds. */
    public int getTimeout() {
        return timeout;
    }

    public boolean isAutomaticTimeout() {
        return automaticTimeout;
    }

    public void setAutomaticTimeout(boolean automaticTimeout) {
        this.automaticTimeout = automaticTimeout;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isTimeoutExceptionThrown() {
        return timeoutExceptionThrown;
    }

    public void setTimeoutExceptionThrown(boolean timeoutExceptionThrown) {
        this.timeoutExceptionThrown = timeoutExceptionThrown;
    }

    public boolean isTimeoutByManually() {
        return timeoutByManually;
    }

    /** Set by the host when a request is terminated by hand. */
    public void setTimeoutByManually(boolean timeoutByManually) {
        this.timeoutByManually = timeoutByManually;
    }

    /** Unbinds the context from its thread once the request ends. */
    public void clear() {
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }
}
