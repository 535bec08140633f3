/*
 * Stand-in for the platform's thread truck: values carried by the current thread.
 */
package kd.bos.thread;

import java.util.HashMap;
import java.util.Map;

public class ThreadTruck {

    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, Object value) {
        VALUES.get().put(key, value);
    }
}
