/*
 * Describes one service registration entry. Cluster name, instance id, app name and host are taken
 * from the running instance when the object is built and never change. Port, group, service and
 * interface names, app fields, method names and protocol fields are set through setters that
 * return the same object, so calls can be chained. The catalog builds one base entry per service
 * and clones it per app id. The clone is shallow, so every clone shares the base entry's method
 * list.
 */
package kd.bos.mservice.discovery;

import java.util.ArrayList;
import java.util.List;

import kd.bos.instance.Instance;
import kd.bos.util.NetAddressUtils;

public class KRegistryInstance implements Cloneable {

	/**
	 * These final fields are evaluated for each new object from the static Instance accessors, so
	 * every entry built in one process carries the same values.
	 */
	private final String clusterName = Instance.getClusterName();

	private final String instanceId = Instance.getInstanceId();

	/* appname */
	private final String appName = Instance.getAppName();

	/**
	 * Resolved through NetAddressUtils each time an object is constructed, not set by callers.
	 */
	private final String host = NetAddressUtils.getLocalIpAddress();

	/**
	 * Boxed, so it stays null until setPort is called.
	 */
	private Integer port;

	/* appid */
	private String appId;

	/* 注册地址的app名称 */
	private String registryAppName;

	/* service name */
	private String serviceName;

	/* 分组*/
	private String group;

	/*app组 */
	private String appGroup;

	/*接口*/
	private String interfaceClass;

	/**
	 * Starts empty and grows only through addMethodName. getMethodList hands out this live list,
	 * not a copy.
	 */
	private List<String> methodList = new ArrayList<>();

	private String transProtocolType;

	/**
	 * Stays 0 until setTimestamp is called.
	 */
	private long timestamp;

	private String requestModel;

	private String responseModel;

	public String getClusterName() {
		return clusterName;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getAppName() {
		return appName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public KRegistryInstance setServiceName(String serviceName) {
		this.serviceName = serviceName;
		return this;
	}

	public String getHost() {
		return host;
	}

	public String getGroup() {
		return group;
	}

	public KRegistryInstance setGroup(String group) {
		this.group = group;
		return this;
	}

	public Integer getPort() {
		return port;
	}

	public KRegistryInstance setPort(Integer port) {
		this.port = port;
		return this;
	}

	public String getAppId() {
		return appId;
	}

	public KRegistryInstance setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public String getRegistryAppName() {
		return registryAppName;
	}

	public KRegistryInstance setRegistryAppName(String registryAppName) {
		this.registryAppName = registryAppName;
		return this;
	}

	public String getAppGroup() {
		return appGroup;
	}

	public KRegistryInstance setAppGroup(String appGroup) {
		this.appGroup = appGroup;
		return this;
	}

	public String getInterfaceClass() {
		return interfaceClass;
	}

	public KRegistryInstance setInterfaceClass(String interfaceClass) {
		this.interfaceClass = interfaceClass;
		return this;
	}

	public List<String> getMethodList() {
		return methodList;
	}

	/**
	 * Appends with no duplicate check, so a repeated name appears twice.
	 */
	public KRegistryInstance addMethodName(String methodName) {
		this.methodList.add(methodName);
		return this;
	}


	public String getTransProtocolType() {
		return transProtocolType;
	}

	public KRegistryInstance setTransProtocolType(String transProtocolType) {
		this.transProtocolType = transProtocolType;
		return this;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public KRegistryInstance setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	public String getRequestModel() {
		return requestModel;
	}

	public KRegistryInstance setRequestModel(String requestModel) {
		this.requestModel = requestModel;
		return this;
	}

	public String getResponseModel() {
		return responseModel;
	}

	public KRegistryInstance setResponseModel(String responseModel) {
		this.responseModel = responseModel;
		return this;
	}

	/**
	 * Object.clone copies fields shallowly: a clone shares methodList with its source, so adding a
	 * method to one shows in both. Protected, so only same-package code such as the catalog can
	 * call it.
	 */
	@Override
	protected KRegistryInstance clone() throws CloneNotSupportedException {
		return (KRegistryInstance) super.clone();
	}

}
