/*
 * Stand-in for the platform's timeout handle factory: the TimeoutHandle extension named by the
 * system property timeout.handle.type, "automatic" by default.
 */
package kd.bos.govern.timeout;

import kd.bos.extension.ExtensionFactory;

public class TimeoutHandleFactory {

    private static final ExtensionFactory<TimeoutHandle> FACTORY =
            ExtensionFactory.getExtensionFacotry(TimeoutHandle.class);

    public static TimeoutHandle get() {
        return FACTORY.getExtension(System.getProperty("timeout.handle.type", "automatic"));
    }
}
