/*
 * Maps a service name to an implementation class name and returns that class's shared singleton
 * from TypesContainer; "invoker", the name EndPointDispatchServiceHelper sends, is the only entry
 * and yields EndPointInvoker.
 */
package kd.bos.mservice.endpoint.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;

public class EndPointServiceFactory {
	private static Map<String, String> serviceMap = new HashMap<>();
	static {
		serviceMap.put("invoker", EndPointInvoker.class.getName());
	}

	public static Object getService(String serviceName){
		String className = serviceMap.get(serviceName);
		// An unknown name fails with a localized message naming the service and this application.
		if(className==null){
			String appName = Instance.getAppName();			
			throw new RuntimeException(ResManager.loadKDString("%1$s对应的服务实现在%2$s未找到", "ServiceFactory_0", "bos-mservice", new Object[] { serviceName, appName }));
		}
		return TypesContainer.getOrRegisterSingletonInstance(className);
	}
}
