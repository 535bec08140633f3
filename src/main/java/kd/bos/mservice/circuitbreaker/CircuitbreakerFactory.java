/*
 * Hands out circuit breakers chosen by system properties. The no-argument get returns null unless
 * gov.breaker.enable is true; otherwise it looks up the extension named by circuitbreaker.type,
 * which defaults to armor. The overloads that take content set the content, plus tenant and app id
 * where given, on that breaker. They fall back to one shared no-op breaker when get yields null or
 * anything throws, so they never return null.
 */
package kd.bos.mservice.circuitbreaker;

import kd.bos.extension.ExtensionFactory;
import kd.bos.mservice.circuitbreaker.noop.NoopCircuitbreaker;
import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;

/**
 * @Description: 熔断器工厂
 */
public class CircuitbreakerFactory {

    public static final String CIRCUITBREAKERTYPE = "circuitbreaker.type";
    // 空熔断器
    private final static NoopCircuitbreaker noop = new NoopCircuitbreaker();

    /**
     * Resolves Circuitbreaker implementations by the type name returned from getType.
     */
    private final static ExtensionFactory<Circuitbreaker> factory =
            ExtensionFactory.getExtensionFacotry(Circuitbreaker.class);

    public static Circuitbreaker get() {
        // 如果没使能，返回null
        if (!Boolean.getBoolean("gov.breaker.enable")) {
            return null;
        }
        String type = getType();
        // An explicitly empty type property turns breaking off just as the enable flag does.
        if (type == null || type.equals("")) {
            return null;
        }
        return factory.getExtension(type, false);
    }

    public static Circuitbreaker get(String content) {
        try {
            Circuitbreaker c = CircuitbreakerFactory.get();
            if (c == null) {
                return noop;
            }
            c.setContent(content);
            return c;
        } catch (Exception e) {
            return noop;
        }
    }

    /**
     * 构建熔断器
     * <p>
     * 不指定租户默认tenantId default
     */
    public static Circuitbreaker get(String content, String appId) {
        return get(content, "default", appId);
    }

    /**
     * 构建熔断器
     */
    public static Circuitbreaker get(String content, String tenantId, String appId) {
        try {
            Circuitbreaker c = CircuitbreakerFactory.get();
            if (c == null) {
                return noop;
            }
            c.setContent(content, tenantId, appId);
            return c;
        } catch (Exception e) {
            return noop;
        }
    }

    private static String getType() {
        return System.getProperty(CIRCUITBREAKERTYPE, "armor");
    }
}
