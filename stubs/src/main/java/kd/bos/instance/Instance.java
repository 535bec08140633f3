/*
 * Stand-in for the platform's instance information, read from system properties:
 * clusterName, instanceId, appName, appIds, appSplit, configAppName, webmserviceinone and
 * app.cloud.<appId> (the cloud an app is deployed alone in).
 */
package kd.bos.instance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Instance {

    public static String getClusterName() {
        return System.getProperty("clusterName", "cosmic");
    }

    public static String getInstanceId() {
        return System.getProperty("instanceId", getAppName() + "-1");
    }

    public static String getAppName() {
        return System.getProperty("appName", "mservice");
    }

    /** This instance's app ids, null when none are set. */
    public static String[] getAppIds() {
        String appIds = System.getProperty("appIds");
        return appIds == null || appIds.trim().isEmpty() ? null : parseAppIds(appIds);
    }

    public static boolean isAppSplit() {
        return Boolean.getBoolean("appSplit");
    }

    public static String[] parseAppIds(String appIds) {
        List<String> ids = new ArrayList<>();
        for (String id : appIds.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids.toArray(new String[0]);
    }

    /** The app service configurations this instance reads; the app name by default. */
    public static String[] getConfigAppName() {
        return System.getProperty("configAppName", getAppName()).split(",");
    }

    public static boolean isWebMserviceInOne() {
        return Boolean.getBoolean("webmserviceinone");
    }

    public static String getDeployedCloudByApp(String appId) {
        return System.getProperty("app.cloud." + appId);
    }

    /** The clouds this instance's app ids are deployed in. */
    public static Set<String> getDeployedClouds() {
        Set<String> clouds = new HashSet<>();
        String[] appIds = getAppIds();
        if (appIds != null) {
            for (String appId : appIds) {
                String cloud = getDeployedCloudByApp(appId);
                if (cloud != null) {
                    clouds.add(cloud);
                }
            }
        }
        return clouds;
    }
}
