/*
 * Stand-in for the RPC engine's filter: runs around a call and hands it on to the invoker.
 */
package kd.bos.krpc.rpc;

public interface Filter {

    Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException;
}
