/*
 * Declares a circuit breaker that is named, begun, asked to call tasks and then ended; since it is
 * AutoCloseable, try-with-resources ends it through close.
 */
package kd.bos.mservice.spi.circuitbreaker;

import java.util.concurrent.Callable;

/**
 * @Description: 熔断器
 */
public interface Circuitbreaker extends AutoCloseable {

    Circuitbreaker withName(String name);

    Circuitbreaker begin();

    Object call(Callable task);

    void setContent(String content);

    /**
     * Unless an implementation overrides this, the tenant id and app id are dropped and only the
     * content is passed on.
     */
    default void setContent(String content, String tenantId, String appId) {
        setContent(content);
    }

    void end();

    @Override
    default void close() {
        end();
    }
}
