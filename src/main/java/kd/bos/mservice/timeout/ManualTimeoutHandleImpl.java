/*
 * Installs the given context in manual mode, replacing any current one and restarting its clock.
 * handleTimeout only checks for manual termination, so the configured timeout length is never
 * enforced through this handler, and getRemainderTime returns Integer.MAX_VALUE.
 */
package kd.bos.mservice.timeout;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestTimeoutContext;

/**
 * @Title: ManualTimeoutHandleImpl
 * @Description: 手动超时处理
 */

public class ManualTimeoutHandleImpl extends AbstractTimeoutHandle {

    @Override
    public void start(RequestTimeoutContext requestTimeoutContext) {
        // There is no check for an existing context here, unlike the automatic handler; an active
        // one is replaced.
        requestTimeoutContext.setAutomaticTimeout(false);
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
        handleManuallyTimeout();
    }

    @Override
    public void handleManuallyTimeout() {
        super.handleManuallyTimeout();
    }
}
