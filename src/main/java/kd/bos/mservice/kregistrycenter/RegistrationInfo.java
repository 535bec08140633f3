/*
 * Holds one service registration for a registry center: base parameters handed to the superclass,
 * public path and URL fields, a root path, service path and update time behind accessors, and the
 * registry center's address and credentials. withRegistryUrl fills those credentials and returns
 * the same object, so it can be chained after the constructor.
 */
package kd.bos.mservice.kregistrycenter;

import java.util.Date;
import java.util.Map;

public class RegistrationInfo extends BaseRegistrationInfo {

	/**
	 * 存储路径
	 */
	public String categoryPath;

	/**
	 * 注册时web注册路径
	 */
	public String[] categoriesPath;

	/**
	 * 注册时实例完整地址
	 */
	public String fullUrl;

	/**
	 * 以host:port方式注册的，服务要暴露的路径
	 */
	private String servicePath;

	private String rootPath;
	
	private Date updateTime;

	/**
	 * Final, so each registration keeps one holder; its private fields are written only by
	 * withRegistryUrl in the outer class and read through getters.
	 */
	public final RegistryCenterInfo registryCenterInfo = new RegistryCenterInfo();

	public RegistrationInfo(Map<String, String> params) {
		super(params);
	}
	
	public String getRootPath() {
		return rootPath;
	}

	public RegistrationInfo withRegistryUrl(String address, String user, String passwd) {
		this.registryCenterInfo.address = address;
		this.registryCenterInfo.user = user;
		this.registryCenterInfo.passwd = passwd;
		return this;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * Has no setters; its fields stay null until withRegistryUrl runs.
	 */
	public static class RegistryCenterInfo {
		private String address;
		private String user;
		private String passwd;

		public String getAddress() {
			return address;
		}

		public String getUser() {
			return user;
		}

		public String getPasswd() {
			return passwd;
		}
	}
}
