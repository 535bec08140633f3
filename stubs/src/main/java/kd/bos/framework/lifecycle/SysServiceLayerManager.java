/*
 * Stand-in for the platform's service layer settings: registerDefaultInterface (default true)
 * says whether the app service configurations are registered at start.
 */
package kd.bos.framework.lifecycle;

public class SysServiceLayerManager {

    public static boolean isRegisterDefaultInterface() {
        return Boolean.parseBoolean(System.getProperty("registerDefaultInterface", "true"));
    }
}
