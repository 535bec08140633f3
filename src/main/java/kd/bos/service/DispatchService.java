/*
 * Contract for invoking a named method with two string arguments and varargs.
 */
package kd.bos.service;

@FunctionalInterface
public interface DispatchService{

 
    Object invoke(String methodName, String arg1, String arg2, Object...args);
}
