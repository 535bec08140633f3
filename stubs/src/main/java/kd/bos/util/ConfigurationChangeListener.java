/*
 * Stand-in for the platform's configuration listener: told of a key's new value.
 */
package kd.bos.util;

@FunctionalInterface
public interface ConfigurationChangeListener {

    void onChange(Object key, Object value);
}
