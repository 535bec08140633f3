/*
 * Stand-in for the configuration center's global properties: the environment variables of the
 * node's process.
 */
package kd.bos.config.client;

public class RuntimeGlobalProperties {

    public static String get(String key) {
        return System.getenv(key);
    }
}
