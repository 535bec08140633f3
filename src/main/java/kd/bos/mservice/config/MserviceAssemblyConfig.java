/*
 * Works out, when the class loads, which booter, RPC and discovery implementations the
 * microservice uses. Each type comes from its same-named system property first, otherwise from a
 * config map. That map is parsed from the system property "<assembly type>.config", where the
 * assembly type defaults to lightboot_dubbo_zookeeper. When that yields nothing, a classpath file
 * of the same name is used. init also sets SERVICE_PORT. A failure to read either source ends the
 * JVM.
 */
package kd.bos.mservice.config;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.LockSupport;

import kd.bos.util.ConfigurationUtil;
import kd.bos.util.StringUtils;
import kd.bos.util.WebPortUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MserviceAssemblyConfig {

	private final static Logger log = LoggerFactory.getLogger(MserviceAssemblyConfig.class);
	/**
	 * These public fields are read directly elsewhere, for example MserviceConfigUtil checks
	 * MSERVICE_RPC_TYPE, so they hold values only after init has run.
	 */
	public static String MSERVICE_BOOTER_TYPE;
	public static String MSERVICE_RPC_TYPE;
	public static String MSERVICE_DISCOVERY_TYPE;
	
	static {
		// Fills the fields once on class load. Calling init again re-reads the properties and
		// overwrites them.
		init();
	}

	public static void init() {
		Map<String, String> config = getConfig();

		MSERVICE_BOOTER_TYPE = System.getProperty("mservice.booter.type");
		if (StringUtils.isEmpty(MSERVICE_BOOTER_TYPE)) {
			MSERVICE_BOOTER_TYPE = config.get("mservice.booter.type");
		}

		MSERVICE_RPC_TYPE = System.getProperty("mservice.rpc.type");
		if (StringUtils.isEmpty(MSERVICE_RPC_TYPE)) {
			MSERVICE_RPC_TYPE = config.get("mservice.rpc.type");
		}
		//设置服务端口
		if ("feign".equals(MSERVICE_RPC_TYPE)) {
			// Feign serves over the web port, while any other RPC type uses dubbo.protocol.port,
			// falling back to 20880.
			System.setProperty("SERVICE_PORT", WebPortUtil.getWebPort(WebPortUtil.getServerPort()));
		} else {
			System.setProperty("SERVICE_PORT", System.getProperty("dubbo.protocol.port", "20880"));
		}

		MSERVICE_DISCOVERY_TYPE = System.getProperty("mservice.discovery.type");
		if (StringUtils.isEmpty(MSERVICE_DISCOVERY_TYPE)) {
			MSERVICE_DISCOVERY_TYPE = config.get("mservice.discovery.type");
		}
	}
	
	private static Map<String, String> getConfig() {
		String assemblyType = ConfigurationUtil.getString("mservice.assembly.type", "lightboot_dubbo_zookeeper");
		Map<String, String> configMap = getConfigFromMC(assemblyType);
		// The property-based config wins whenever it yields at least one entry. Only an empty
		// result falls back to the bundled file.
		if (configMap == null || configMap.size() == 0) {
			configMap = getConfigFromJar(assemblyType);
		}
		return configMap;
	}
	
	
	private static Map<String, String> getConfigFromJar(String combineType) {
		Map<String, String> map = new HashMap<>(3);
		// A missing resource makes the stream null, so Properties.load throws and control reaches
		// the catch. The process then sleeps 30 seconds and exits with status -1.
		try (InputStream in = MserviceAssemblyConfig.class.getResourceAsStream("/kd/bos/mservice/config/" + combineType + ".config")) {
			Properties prop = new Properties();
			prop.load(in);
			for (Iterator<String> it = prop.stringPropertyNames().iterator(); it.hasNext();) {
				String key = it.next();
				map.put(key, prop.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Execute System.exit(1), Starting to exit the service", e);
			try {
				Thread.sleep(30000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			System.exit(-1);
		}
		return map;
	}

	/*从MC获取服务发现和注册的配置*/
	private static Map<String, String> getConfigFromMC(String combineType) {
		Map<String, String> map = new HashMap<>(4);
		String value = System.getProperty(combineType +".config");
		if (StringUtils.isEmpty(value)) {
			return map;
		}
		try (StringReader reader = new StringReader(value)) {
			Properties prop = new Properties();
			prop.load(reader);
			for (Iterator<String> it = prop.stringPropertyNames().iterator(); it.hasNext();) {
				String key = it.next();
				map.put(key, prop.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed property value stops the process after about one second, with status -1.
			LockSupport.parkNanos(1000000000L);
			System.exit(-1);
		}
		return map;
	}

	public static String getMserviceBooterType() {
		return MSERVICE_BOOTER_TYPE;
	}

	public static String getMserviceRpcType() {
		return MSERVICE_RPC_TYPE;
	}

	public static String getMserviceDiscoveryType() {
		return MSERVICE_DISCOVERY_TYPE;
	}
	
}
