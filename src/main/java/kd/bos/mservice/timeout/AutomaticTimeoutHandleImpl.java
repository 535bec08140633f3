/*
 * Starts automatic timeout tracking: it marks the given context as automatic, stamps its start
 * time, and makes it the thread's current context and the RequestContext's timeout context. The
 * other overrides only delegate to the base class.
 */
package kd.bos.mservice.timeout;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestTimeoutContext;

/**
 * @Title: AutomaticTimeoutHandleImpl
 * @Description: 自动超时处理
 */

public class AutomaticTimeoutHandleImpl extends AbstractTimeoutHandle {

    @Override
    public void start(RequestTimeoutContext requestTimeoutContext) {
        RequestTimeoutContext currentRequestTimeoutContext = RequestTimeoutContext.get();
        // An automatic context that is already active wins, so a nested start keeps the outer
        // start time and timeout and the new context is never installed.
        if (currentRequestTimeoutContext!= null && currentRequestTimeoutContext.isAutomaticTimeout()){
            return;
        }
        requestTimeoutContext.setAutomaticTimeout(true);
        // The start time is stamped just before installation, so the budget counts from here.
        requestTimeoutContext.setStartTime(System.currentTimeMillis());
        RequestTimeoutContext.set(requestTimeoutContext);
        //Cancel out will be cleared directly on the RequestContext
        RequestContext requestContext = RequestContext.get();
        if (requestContext != null){
            requestContext.setRequestTimeoutContext(requestTimeoutContext);
        }
    }

    @Override
    public void handleTimeout() {
        super.handleTimeout();
    }

    @Override
    public void handleManuallyTimeout() {
        super.handleManuallyTimeout();
    }

    @Override
    public void close() {
        super.close();
    }
}
