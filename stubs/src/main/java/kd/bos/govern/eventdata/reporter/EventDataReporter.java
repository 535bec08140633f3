/*
 * Stand-in for the platform's governance event reporter: logs each event.
 */
package kd.bos.govern.eventdata.reporter;

import kd.bos.govern.eventdata.types.TerminationEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EventDataReporter {

    private static final Log log = LogFactory.getLog(EventDataReporter.class);

    public static void report(TerminationEvent event, String message, Exception exception) {
        log.warn(event + ": " + message, exception);
    }
}
