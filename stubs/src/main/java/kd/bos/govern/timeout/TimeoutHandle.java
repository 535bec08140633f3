/*
 * Stand-in for the platform's request timeout handle: watches a request from start to close.
 */
package kd.bos.govern.timeout;

import kd.bos.context.RequestTimeoutContext;

public interface TimeoutHandle extends AutoCloseable {

    void start(RequestTimeoutContext requestTimeoutContext);

    @Override
    void close();
}
