/*
 * Circuit breaker that never trips. Every configuration method does nothing or returns this, and
 * call simply runs the task. CircuitbreakerFactory returns this breaker when breaking is disabled,
 * no implementation is found, or setup throws.
 */
package kd.bos.mservice.circuitbreaker.noop;

import java.util.concurrent.Callable;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;

/**
 * @Description: 空熔断器，只需转发，不执行熔断
 */
public class NoopCircuitbreaker implements Circuitbreaker {

    private static final Log log = LogFactory.getLog(NoopCircuitbreaker.class);

    @Override
    public Circuitbreaker withName(String name) {
        return this;
    }

    public Circuitbreaker withParams(Object... params) {
        return this;
    }

    @Override
    public void setContent(String content) {}

    public void setContent(String content, String tenantId) {}

    @Override
    public Circuitbreaker begin() {
        return this;
    }

    @Override
    public Object call(Callable task) {
        // Runtime exceptions are logged and rethrown unchanged. Checked ones are logged and
        // wrapped in a KDException with the bOS code, so callers only ever see unchecked
        // exceptions.
        try {
            return task.call();
        } catch (Exception e) {
            log.error(e);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new KDException(e, BosErrorCode.bOS);
        }
    }

    public void end() {}
}
