/*
 * Stand-in for the RPC engine's result: a call's value, or the exception it threw.
 */
package kd.bos.krpc.rpc;

public class Result {

    private final Object value;

    private final Throwable exception;

    public Result(Object value, Throwable exception) {
        this.value = value;
        this.exception = exception;
    }

    /** The value, or throws the call's exception. */
    public Object recreate() throws Throwable {
        if (exception != null) {
            throw exception;
        }
        return value;
    }
}
