/*
 * Enforces request timeouts against the RequestTimeoutContext returned by
 * RequestTimeoutContext.get(), so every method acts on whatever context the current thread has
 * installed. handleTimeout first checks for manual termination. In automatic mode it then compares
 * the time elapsed since the context's start time with the context's timeout, and once that budget
 * is spent it reports a termination event, logs, and throws KDException. The marker methods read
 * and write the context's exception-thrown flag, and while that flag is set the automatic check
 * returns without throwing. getRemainderTime runs the same check and turns the remaining budget
 * into whole seconds. start does nothing here, so a context must be installed elsewhere. close
 * clears the context.
 */
package kd.bos.mservice.timeout;

import kd.bos.bundle.Resources;
import kd.bos.context.RequestTimeoutContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.govern.eventdata.reporter.EventDataReporter;
import kd.bos.govern.eventdata.types.TerminationEvent;
import kd.bos.govern.timeout.TimeoutHandle;
import kd.bos.trace.util.TraceIdUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Title: AbstractTimeoutHandle
 * @Description: 抽象通用方法约束
 */

public class AbstractTimeoutHandle implements TimeoutHandle {

    private final static Logger log = LoggerFactory.getLogger(AbstractTimeoutHandle.class);

    private static final String PROJECT_NAME = "bos-mservice";

    @Override
    public void start(RequestTimeoutContext requestTimeoutContext) {
    }

    public void handleTimeout() {
        //手动终止处理
        handleManuallyTimeout();
        //自动终止处理
        RequestTimeoutContext requestTimeoutContext = RequestTimeoutContext.get();
        if (requestTimeoutContext != null && requestTimeoutContext.isAutomaticTimeout()) {
            //判定是否已经抛出异常
            if (requestTimeoutContext.isTimeoutExceptionThrown()) {
                // Once the flag is set through doTimeoutMarker(true), the automatic check stops
                // throwing, even when the budget is long spent.
                return;
            }
            //执行时间
            long costTime = System.currentTimeMillis() - requestTimeoutContext.getStartTime();
            //超时设置时间
            long timeout = requestTimeoutContext.getTimeout();
            //剩余时间
            long remainder = timeout - costTime;
            //超时处理
            if (remainder <= 0) {
                // Message arguments are the operation, the timeout and the elapsed time in whole
                // seconds, and a newly created trace id in hex; e.g. timeout 300000 and elapsed
                // 301500 give remainder -1500 and the values 300 and 301.
                String errorStr = Resources.get(PROJECT_NAME,
                        "RequestTimeoutGovern_1",
                        "请求超时后提示异常信息",
                        new Object[]{requestTimeoutContext.getRequestOperation(), timeout / 1000, costTime / 1000, TraceIdUtil.idToHex(TraceIdUtil.createId())});
                // The bare Exception is never thrown; it only carries the current stack trace into
                // the event report and the log.
                Exception exception = new Exception();
                if (requestTimeoutContext.isWebRequest()) {
                    EventDataReporter.report(TerminationEvent.WebAutoTimeoutEvent.getInstance(), errorStr, exception);
                }else {
                    EventDataReporter.report(TerminationEvent.ComponentTimeoutEvent.getInstance(), errorStr, exception);
                }
                log.error(errorStr, exception);
                // The exception-thrown flag is not set here, so each later call throws again
                // unless a caller marks the context.
                throw new KDException(BosErrorCode.govRequestTimeout, errorStr);
            }
        }
    }

    /**
     * Throws whenever the context is flagged as manually terminated, whatever the automatic mode
     * or the exception-thrown flag. Web requests are reported as an event but not logged, and
     * other requests are logged but not reported.
     */
    public void handleManuallyTimeout() {
        RequestTimeoutContext requestTimeoutContext = RequestTimeoutContext.get();
        if (requestTimeoutContext != null && requestTimeoutContext.isTimeoutByManually()) {
            //执行时间
            long costTime = System.currentTimeMillis() - requestTimeoutContext.getStartTime();
            String errorStr = Resources.get(PROJECT_NAME,
                    "RequestTimeoutGovern_0",
                    "手动终止请求后提示异常信息",
                    new Object[]{costTime / 1000, TraceIdUtil.idToHex(TraceIdUtil.createId())});
            Exception exception = new Exception();
            if(requestTimeoutContext.isWebRequest()){
                EventDataReporter.report(TerminationEvent.WebManualTimeoutEvent.getInstance(), errorStr, exception);
            }else{
                log.error(errorStr, exception);
            }
            throw new KDException(BosErrorCode.govRequestTimeout, errorStr);
        }
    }

    /**
     * Does nothing when the thread has no context; passing false re-enables the automatic check.
     */
    public void doTimeoutMarker(boolean isMarker) {
        RequestTimeoutContext requestTimeoutContext = RequestTimeoutContext.get();
        if (requestTimeoutContext != null) {
            requestTimeoutContext.setTimeoutExceptionThrown(isMarker);
        }
    }

    public boolean getTimeoutMarker() {
        RequestTimeoutContext requestTimeoutContext = RequestTimeoutContext.get();
        if (requestTimeoutContext != null) {
            return requestTimeoutContext.isTimeoutExceptionThrown();
        }
        return false;
    }

    /**
     * Returns Integer.MAX_VALUE when there is no context, the mode is not automatic, or the
     * exception was already marked. If handleTimeout does not throw, remainder is positive. Since
     * (int) binds before the division, 2500 ms gives 2, while 800 ms and exactly 1000 ms both give
     * 1, so a caller never gets 0.
     */
    public int getRemainderTime() {
        RequestTimeoutContext requestTimeoutContext = RequestTimeoutContext.get();
        if (requestTimeoutContext != null && requestTimeoutContext.isAutomaticTimeout() && !requestTimeoutContext.isTimeoutExceptionThrown()) {
            //执行时间
            long costTime = System.currentTimeMillis() - requestTimeoutContext.getStartTime();
            //超时设置时间
            long timeout = requestTimeoutContext.getTimeout();
            //剩余时间
            long remainder = timeout - costTime;
            //处理超时逻辑
            handleTimeout();
            //转换为秒(避免秒为0导致超时失效)
            if (remainder >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            return remainder <= 1000 ? 1 : (int) remainder / 1000;
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public void close() {
        // Does nothing when the thread has no context.
        RequestTimeoutContext requestTimeoutContext = RequestTimeoutContext.get();
        if (requestTimeoutContext != null) {
            requestTimeoutContext.clear();
        }
    }
}
