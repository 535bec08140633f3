/*
 * Stand-in for the platform's app helpers: the apps deployed alone are the comma list in the
 * system property deployAloneApps.
 */
package kd.bos.util;

import java.util.Arrays;
import java.util.List;

import kd.bos.instance.Instance;

public class AppUtils {

    /** Whether any of the app ids is deployed alone. */
    public static boolean isDeployAloneApps(String[] appIds) {
        if (appIds == null) {
            return false;
        }
        List<String> alone = Arrays.asList(Instance.parseAppIds(System.getProperty("deployAloneApps", "")));
        for (String appId : appIds) {
            if (alone.contains(appId)) {
                return true;
            }
        }
        return false;
    }
}
