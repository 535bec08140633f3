/*
 * Stand-in for the platform's text resources, as Resources.
 */
package kd.bos.bundle;

public class BosRes {

    public static String get(String project, String key, String defaultText, Object[] args) {
        return Resources.get(project, key, defaultText, args);
    }
}
