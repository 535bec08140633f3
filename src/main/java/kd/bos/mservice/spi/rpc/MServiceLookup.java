/*
 * Declares consumer lookups of a service by app id, over HTTP with a data codec type, or at a
 * fixed ip and port.
 */
package kd.bos.mservice.spi.rpc;

/**
 * RPC 消费者查找，找不到时返回 null
 */
public interface MServiceLookup {

	Object lookup(Class<?> service, String appId);

	Object lookupHttp(Class<?> service, String appId, String dataCodecType);

	Object lookupEndpoint(Class<?> service, String ip, String port);
}
