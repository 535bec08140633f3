/*
 * Stand-in for the RPC engine's unchecked call failure.
 */
package kd.bos.krpc.rpc;

public class RpcException extends RuntimeException {

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
