/*
 * Stand-in for a configuration center node: the properties of one classpath file.
 */
package kd.bos.config.client;

import java.util.Iterator;
import java.util.Properties;

import kd.bos.util.ConfigurationChangeListener;

public class Configuration {

    private final Properties properties;

    Configuration(Properties properties) {
        this.properties = properties;
    }

    public Iterator<String> keys() {
        return properties.stringPropertyNames().iterator();
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /** A classpath file does not change while the node runs, so no listener is ever called. */
    public void addConfigurationChangeListener(ConfigurationChangeListener listener) {
    }
}
