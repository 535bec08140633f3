/*
 * Calls a service on a node: the factory class that hands out the service, the service's name in it,
 * the method to call and the method's arguments.
 */
package kd.bos.service;

@FunctionalInterface
public interface DispatchService{

 
    Object invoke(String factoryClass, String serviceName, String methodName, Object...args);
}
