/*
 * Stand-in for the RPC engine's invocation: the method called and its arguments.
 */
package kd.bos.krpc.rpc;

import java.lang.reflect.Method;

public class Invocation {

    private final Method method;

    private final Object[] arguments;

    public Invocation(Method method, Object[] arguments) {
        this.method = method;
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    public Method getMethod() {
        return method;
    }

    public String getMethodName() {
        return method.getName();
    }

    public Object[] getArguments() {
        return arguments;
    }
}
