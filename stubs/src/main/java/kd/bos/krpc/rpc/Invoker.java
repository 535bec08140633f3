/*
 * Stand-in for the RPC engine's invoker: the next step of a call on a service interface.
 */
package kd.bos.krpc.rpc;

public interface Invoker<T> {

    Class<T> getInterface();

    Result invoke(Invocation invocation) throws RpcException;
}
