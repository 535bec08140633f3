/*
 * Stand-in for the platform's extension loader: reads name=class lines from every classpath
 * resource META-INF/extensions/<type's full name> and creates the named implementations.
 */
package kd.bos.extension;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class ExtensionFactory<T> {

    private static final Map<Class<?>, ExtensionFactory<?>> FACTORIES = new ConcurrentHashMap<>();

    private final Class<T> type;

    private final Properties classNames = new Properties();

    private final Map<String, T> shared = new ConcurrentHashMap<>();

    private ExtensionFactory(Class<T> type) {
        this.type = type;
        try {
            Enumeration<URL> resources = ExtensionFactory.class.getClassLoader()
                    .getResources("META-INF/extensions/" + type.getName());
            while (resources.hasMoreElements()) {
                try (InputStream in = resources.nextElement().openStream()) {
                    classNames.load(in);
                }
            }
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.bOS, "cannot read extensions of " + type.getName());
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return (ExtensionFactory<T>) FACTORIES.computeIfAbsent(type, ExtensionFactory::new);
    }

    public boolean existsExtension(String name) {
        return name != null && classNames.containsKey(name);
    }

    /** One shared instance per name. */
    public T getExtension(String name) {
        return getExtension(name, true);
    }

    /** A shared instance, or a new one each call when singleton is false. */
    public T getExtension(String name, boolean singleton) {
        if (!existsExtension(name)) {
            throw new KDException(BosErrorCode.bOS, "no extension " + name + " of " + type.getName());
        }
        return singleton ? shared.computeIfAbsent(name, this::create) : create(name);
    }

    private T create(String name) {
        String className = classNames.getProperty(name).trim();
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new KDException(e, BosErrorCode.bOS, "cannot create extension " + name + " of " + type.getName());
        }
    }
}
