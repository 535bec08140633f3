/*
 * Stand-in for the platform's text resources: a key's text in the project's bundle
 * (<project>.properties on the classpath, UTF-8), else the default; filled with String.format
 * only when arguments are given.
 */
package kd.bos.bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class Resources {

    private static final Map<String, Properties> BUNDLES = new ConcurrentHashMap<>();

    public static String get(String project, String key, String defaultText, Object[] args) {
        String text = BUNDLES.computeIfAbsent(project, Resources::load).getProperty(key, defaultText);
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    private static Properties load(String project) {
        Properties bundle = new Properties();
        try (InputStream in = Resources.class.getClassLoader().getResourceAsStream(project + ".properties")) {
            if (in != null) {
                bundle.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bundle;
    }
}
