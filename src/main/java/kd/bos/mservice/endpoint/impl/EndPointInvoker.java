/*
 * Runs a public method, named at call time, on a class loaded by name, matching by
 * case-insensitive method name and argument count and caching each match in a map keyed by class,
 * method and count. Reflection failures become RuntimeExceptions; exceptions thrown by the target
 * are rethrown as they are when unchecked, otherwise wrapped with a message naming the app, class
 * and method.
 */
package kd.bos.mservice.endpoint.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.instance.Instance;

public class EndPointInvoker {

	/**
	 * Shared across threads; entries are only added, never removed, so the first match for a key
	 * stays cached for the life of this invoker.
	 */
	private Map<String, Method> methodCache = new ConcurrentHashMap<>();

	public Object invoke(String className, String methodName, Object... paras) {
		try {
			Class<?> clazz = Class.forName(className);
			// A null argument array counts as zero arguments, so only a no-argument method can
			// match.
			Method method = findServiceMethod(clazz, methodName, paras == null ? 0 : paras.length);
			if (void.class.equals(method.getReturnType())) {
				// The Class object is passed as the target; Method.invoke ignores the target when
				// the method is static.
				method.invoke(clazz, paras);
				return null;
			} else
				return method.invoke(clazz, paras);
		}
		catch (IllegalAccessException | ClassNotFoundException | IllegalArgumentException e) {
			throw new RuntimeException(
					"EndPointInvoker invoke " + className + "#" + methodName + " fail:" + e.getMessage(), e);
		} catch (InvocationTargetException e) {
			String msg = String.format("EndPointInvoker invoke service%s.%s's method %s fail:%s", Instance.getAppName(),
					className, methodName, e.getTargetException().getMessage());
			if (e.getTargetException() instanceof RuntimeException)
				throw (RuntimeException) e.getTargetException();
			else
				throw new RuntimeException(msg, e.getTargetException());
			
		}
	}

	private Method findServiceMethod(Class<?> clazz, String method, int parameterLength) {
		// For example, class a.B, method run and 2 arguments give the key a.B#run#2.
		String key = clazz.getName() + '#' + method + '#' + parameterLength;
		if (!methodCache.containsKey(key)) {
			synchronized (methodCache) {
				if (!methodCache.containsKey(key)) {
					for (Method m : clazz.getMethods()) {
						// Overloads with the same argument count are not told apart: the first one
						// getMethods returns wins, and "Run" matches "run".
						if (m.getName().equalsIgnoreCase(method) && m.getParameterCount() == parameterLength) {
							methodCache.put(key, m);
							break;
						}
					}
				}
			}
			// Checked outside the lock, so each thread that finds no match throws rather than
			// caching a miss.
			if (!methodCache.containsKey(key)) {
				throw new RuntimeException(
						"Not Found " + clazz.getName() + "'s method: " + method + " with parameterLength " + parameterLength);
			}
		}
		return methodCache.get(key);
	}
}
