/*
 * Names the transport protocols a service definition can ask for and reads the chosen one out of
 * the definition's properties text.
 */
package kd.bos.mservice.common.codec;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * 服务定义中的类型
 */
public class TypeDefines {

	public static class TransProtocolTypes {

		public static final String RPC = "rpc";

		public static final String HTTP = "http";

		/**
		 * 服务定义（properties 文本）中 transProtocolType 指定的传输协议，未指定时为 rpc
		 */
		public static String getTransProtocolType(String serviceDefine) {
			Properties p = new Properties();
			try {
				p.load(new StringReader(serviceDefine));
			} catch (IOException e) {
				return RPC;
			}
			// Only the exact text http selects HTTP; a missing key, other case or any other value
			// yields rpc.
			return HTTP.equals(p.getProperty("transProtocolType")) ? HTTP : RPC;
		}
	}
}
