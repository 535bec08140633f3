/*
 * Base for registration records; it holds the parameter map subclasses read, keeping the reference
 * as passed.
 */
package kd.bos.mservice.kregistrycenter;

import java.util.Map;

public class BaseRegistrationInfo {

	/**
	 * 注册参数
	 */
	protected final Map<String, String> params;

	public BaseRegistrationInfo(Map<String, String> params) {
		this.params = params;
	}
}
