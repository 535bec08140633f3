/*
 * Stand-in for the platform's text resources, as Resources with its arguments in another order.
 */
package kd.bos.dataentity.resource;

import kd.bos.bundle.Resources;

public class ResManager {

    public static String loadKDString(String defaultText, String key, String project, Object[] args) {
        return Resources.get(project, key, defaultText, args);
    }
}
