/*
 * Provider contract for a registry center backend, chosen by KRegistryCenterFactory: it saves and
 * removes registrations, adds and removes subscription listeners that receive CallNotify
 * callbacks, and lists providers under a path. Consumer change notification does nothing and
 * ephemeral nodes are reported false unless an implementation overrides them.
 */
package kd.bos.mservice.kregistrycenter.spi;

import java.util.List;

import kd.bos.mservice.kregistrycenter.CallNotify;
import kd.bos.mservice.kregistrycenter.RegistrationInfo;

public interface KRegistryCenter {

	/**
	 * 保存服务注册信息
	 * 注册的时候验证地址是否可用，地址不可用应该抛异常外抛
	 * @param registrationInfo
	 */
	void doSaveRegister(RegistrationInfo registrationInfo);

	/**
	 *  移除服务注册信息
	 * @param registrationInfo
	 */
	void doRemoveRegister(RegistrationInfo registrationInfo);
	
	/**
	 * 通知消费者服务注册发生变化，默认不做处理
	 */
	default void doNotifyConsumerRegisterChanged(RegistrationInfo registrationInfoZK, boolean isRegister) {
		
	}

	/**
	 * 添加服务订阅监听器
	 * @param registrationInfo
	 * @param callNotify
	 */
	void doAddSubscribeListener(RegistrationInfo registrationInfo, CallNotify callNotify);

	/**
	 * 移除服务订阅监听器
	 * @param registrationInfo
	 * @param callNotify
	 */
	void doRemoveSubscribeListener(RegistrationInfo registrationInfo, CallNotify callNotify);

	List<String> getProviderList(RegistrationInfo registrationInfo, String path);

	/**
	 * 注册中心是否是临时节点
	 * @return
	 */
	default boolean isRegistryEphemeral() {
		return false;
	}
}
