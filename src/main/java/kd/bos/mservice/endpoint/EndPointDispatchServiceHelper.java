/*
 * Calls a method on a chosen remote instance by looking up a DispatchService endpoint for the IP
 * and port, then asking it to run the "invoker" service from EndPointServiceFactory, which matches
 * the class and method by name and argument count.
 */
package kd.bos.mservice.endpoint;

import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

public class EndPointDispatchServiceHelper {

	private static final String SERVICE_FACTORY = "kd.bos.mservice.endpoint.impl.EndPointServiceFactory";
	private static final String SERVICE = "invoker";
	private static final String METHOD = "invoke";

	
	public static Object invoke(String ip,String className, String methodName, Object... paras) {
		return invokeWithIpPort(ip,null, className, methodName, paras);
	}

	public static Object invokeWithIpPort(String ip,String port,String className, String methodName, Object... paras) {
		DispatchService dispatchService = ServiceLookup.lookupEndpoint(DispatchService.class,ip,port);
		// The three constants name the factory class, its service key and the method the
		// dispatcher calls on that service; the target class, method and arguments travel as that
		// call's arguments.
		return dispatchService.invoke(SERVICE_FACTORY, SERVICE, METHOD, className, methodName, paras);
	}

}
