package kd.bos.mservice.spi.rpc;

/**
 * RPC 启动器：start 时开始启动，服务注册完成后 endStart
 */
public interface MServiceStarter {

	void start(long startTime);

	void endStart();
}
