/*
 * Stand-in for the platform's configuration access: settings are system properties, and
 * publish is the configuration center's side, setting one and telling that key's listeners.
 */
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationUtil {

    private static final Map<String, List<ConfigurationChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    public static String getString(String key) {
        return System.getProperty(key);
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static int getInteger(String key, int defaultValue) {
        return Integer.getInteger(key, defaultValue);
    }

    public static void observeChange(String key, ConfigurationChangeListener listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void publish(String key, String value) {
        System.setProperty(key, value);
        for (ConfigurationChangeListener listener : LISTENERS.getOrDefault(key, List.of())) {
            listener.onChange(key, value);
        }
    }
}
