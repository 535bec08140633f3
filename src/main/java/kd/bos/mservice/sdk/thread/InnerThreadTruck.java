/*
 * Keeps a separate key-value map for each thread, so a value put on one thread is seen only by
 * later calls on that same thread.
 */
package kd.bos.mservice.sdk.thread;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程内传递的变量
 */
public class InnerThreadTruck {

	/**
	 * withInitial gives each thread its own empty HashMap on first use, so get never returns null.
	 */
	private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

	public static void put(String key, Object value) {
		VALUES.get().put(key, value);
	}

	public static void remove(String key) {
		VALUES.get().remove(key);
	}
}
