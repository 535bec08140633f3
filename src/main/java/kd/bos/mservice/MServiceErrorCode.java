/*
 * Holds the microservice error codes; serviceNotDefineAppID formats the missing app id into its
 * message through %s.
 */
package kd.bos.mservice;

import kd.bos.exception.ErrorCode;

/**
 * 微服务错误码
 */
public class MServiceErrorCode {

	public static final ErrorCode serviceNotDefineAppID =
			new ErrorCode("bos.mservice.serviceNotDefineAppID", "service not define appId: %s");
}
