/*
 * Describes one microservice definition: its name, group, interface, transport protocols, app ids
 * and the names of the interface's public methods. The of factory loads the interface class by
 * name and fills the fields, or returns null when the class can't be loaded, so every caller must
 * check the result. Protocols are held in a growable list so addTransProtocolTypes can append to
 * them after creation, while the app ids array can be replaced as a whole.
 */
package kd.bos.mservice.spi.define;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一个微服务的定义
 */
public class MServiceDefineMeta {

	private String serviceName;

	private String group;

	private String serviceInterface;

	private List<String> transProtocolTypes;

	private String[] appIds;

	private List<MethodDefine> methods = new ArrayList<>();

	/**
	 * 接口类加载不到时返回 null；实现类由 RPC 注册时加载
	 */
	public static MServiceDefineMeta of(String serviceName, String group, String serviceInterface, String implClass,
			String[] transProtocolTypes, String[] dataCodecTypes, String[] appIds, String last) {
		Class<?> interfaceClass;
		try {
			// Class.forName also runs the interface's static initialisation, so a failure there
			// arrives as a LinkageError and likewise ends in null.
			interfaceClass = Class.forName(serviceInterface);
		} catch (ClassNotFoundException | RuntimeException | LinkageError e) {
			return null;
		}
		MServiceDefineMeta meta = new MServiceDefineMeta();
		meta.serviceName = serviceName;
		meta.group = group;
		meta.serviceInterface = serviceInterface;
		// Arrays.asList alone is fixed-size; copying it into an ArrayList lets
		// addTransProtocolTypes append later. A null array throws here.
		meta.transProtocolTypes = new ArrayList<>(Arrays.asList(transProtocolTypes));
		// The array is stored by reference, so later changes to the caller's array show through
		// getAppIds.
		meta.appIds = appIds;
		// getMethods lists public methods including inherited ones, and each overload gets its own
		// entry, so a method name can appear more than once.
		for (Method method : interfaceClass.getMethods()) {
			meta.methods.add(new MethodDefine(method.getName()));
		}
		return meta;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getGroup() {
		return group;
	}

	public String getServiceInterface() {
		return serviceInterface;
	}

	public List<String> getTransProtocolTypes() {
		return transProtocolTypes;
	}

	public void addTransProtocolTypes(String transProtocolType) {
		transProtocolTypes.add(transProtocolType);
	}

	public String[] getAppIds() {
		return appIds;
	}

	public void setAppIds(String[] appIds) {
		this.appIds = appIds;
	}

	/**
	 * Returns the stored list itself, so callers that change it change this definition.
	 */
	public List<MethodDefine> getMethods() {
		return methods;
	}

	public static class MethodDefine {

		private final String serviceMethodName;

		MethodDefine(String serviceMethodName) {
			this.serviceMethodName = serviceMethodName;
		}

		public String getServiceMethodName() {
			return serviceMethodName;
		}
	}
}
