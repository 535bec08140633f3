/*
 * Stand-in for the configuration center: a path names a properties file on the classpath; a
 * missing file is an empty configuration.
 */
package kd.bos.config.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfigurationFactory {

    public static Configuration getConfigurationByPath(String path) {
        Properties properties = new Properties();
        try (InputStream in = ConfigurationFactory.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Configuration(properties);
    }
}
