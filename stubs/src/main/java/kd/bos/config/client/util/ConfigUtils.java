/*
 * Stand-in for the configuration center's paths: every cluster reads the same app service
 * configurations, the classpath files appservice/<configName>.properties.
 */
package kd.bos.config.client.util;

public class ConfigUtils {

    public static String getAppServicePath(String clusterName, String configName) {
        return "appservice/" + configName + ".properties";
    }
}
