/*
 * Stand-in for the platform's app groups: an app's registry group is the system property
 * app.group.<appId>, null when unset.
 */
package kd.bos.instance;

public class AppGroup {

    public static String getRegistyAppGroup(String appId) {
        return System.getProperty("app.group." + appId);
    }
}
