/*
 * Declares registration of services and consumers from their definition text, and whether HTTP
 * transport is supported.
 */
package kd.bos.mservice.spi.rpc;

/**
 * RPC 服务与消费者注册
 */
public interface MServiceRegister {

	void registerConsumer(String serviceName, String serviceDefine);

	void registerService(String serviceName, String serviceDefine);

	boolean supportHttp();
}
