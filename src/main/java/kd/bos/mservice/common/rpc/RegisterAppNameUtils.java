/*
 * Builds the names services are registered under from an app id and an interface name.
 */
package kd.bos.mservice.common.rpc;

/**
 * 服务在注册中心的注册名：带 appId 时为 appId_接口名，不带时为接口名
 */
public class RegisterAppNameUtils {

	public static String getRegisterAppName(String appId, String interfaceName) {
		// Example: app id fi and interface kd.bos.service.DispatchService give
		// fi_kd.bos.service.DispatchService, the form the catalog tests expect.
		return appId + "_" + getRegisterInterfaceName(interfaceName);
	}

	public static String getRegisterInterfaceName(String interfaceName) {
		return interfaceName;
	}
}
