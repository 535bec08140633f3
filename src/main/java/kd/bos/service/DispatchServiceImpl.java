/*
 * Provider of DispatchService: gets the service from the factory class's static
 * getService(serviceName) and calls its public method of that name and argument count.
 */
package kd.bos.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * Resolves the factory, service and method by reflection on each call; nothing is cached between
 * calls.
 */
public class DispatchServiceImpl implements DispatchService {

    @Override
    public Object invoke(String factoryClass, String serviceName, String methodName, Object... args) {
        Throwable failure;
        try {
            // getService must be public and static and take one String, since it is looked up by
            // that signature and invoked with no target object.
            Object service = Class.forName(factoryClass).getMethod("getService", String.class)
                    .invoke(null, serviceName);
            for (Method method : service.getClass().getMethods()) {
                // The first public method with this name and argument count wins; argument types
                // are not compared, so among overloads of equal count the order from getMethods
                // decides.
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method.invoke(service, args);
                }
            }
            // Thrown inside the try but not a reflective exception, so it passes both catches
            // unchanged.
            throw new KDException(BosErrorCode.bOS, "DispatchService: no method " + methodName + " of " + serviceName);
        } catch (InvocationTargetException e) {
            // 目标内部的失败原样抛出
            failure = e.getTargetException();
            // Unchecked failures and errors of the target reach the caller as they are; a checked
            // one falls through and is wrapped below.
            if (failure instanceof RuntimeException) {
                throw (RuntimeException) failure;
            }
            if (failure instanceof Error) {
                throw (Error) failure;
            }
        } catch (ReflectiveOperationException e) {
            // Missing classes or methods and access failures are wrapped the same way, with the
            // reflective exception as cause.
            failure = e;
        }
        throw new KDException(failure, BosErrorCode.bOS, "DispatchService invoke " + serviceName + "." + methodName + " fail");
    }
}
