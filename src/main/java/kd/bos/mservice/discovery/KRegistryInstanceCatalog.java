/*
 * Keeps a static, process-wide catalog of the services this instance exposes, grouped by service
 * group, with separate maps for the http and rpc transports. registerService(name, config,
 * transType) parses the properties text, then reuses or builds an MServiceDefineMeta and passes it
 * to the private overload. That overload expands a "*" app-id list and, depending on RPC_TYPE,
 * adds KRegistryInstance entries to the rpc map, the http map or both. Each service name and
 * transport pair is added once. getRegistryInstanceMap exposes the live maps to readers such as
 * the transform adapter.
 */
package kd.bos.mservice.discovery;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.instance.AppGroup;
import kd.bos.instance.Instance;
import kd.bos.mservice.MServiceErrorCode;
import kd.bos.mservice.common.rpc.RegisterAppNameUtils;
import kd.bos.mservice.config.MserviceAssemblyConfig;
import kd.bos.mservice.spi.define.MServiceDefineMeta;
import kd.bos.util.AppUtils;
import kd.bos.util.StringUtils;

public class KRegistryInstanceCatalog {

		/**
		 * Chooses the maps registerService fills: "dubbo" fills rpc only, "feign" fills http only,
		 * "assembly" fills both; any other value adds nothing.
		 */
		private static final String RPC_TYPE = MserviceAssemblyConfig.MSERVICE_RPC_TYPE;


		/**
		 * Keys are serviceName+transType, e.g. "order"+"rpc" gives "orderrpc", so one service can
		 * be registered once per transport.
		 */
		private static final Set<String> SERVICENAME_REGISTED_SET = new HashSet<>(128);

		/**
		 * Maps group to entries; the inner sets are CopyOnWriteArraySet, except in the withappname
		 * case, where an immutable singleton set is stored.
		 */
		private static final Map<String,Set<KRegistryInstance>> HTTP_GROUP_REGISTRYINSTANCES_MAP = new HashMap<>(32);

		private static final Map<String,Set<KRegistryInstance>> RPC_GROUP_REGISTRYINSTANCES_MAP = new HashMap<>(32);


		/**
		 * Keyed by service name; putIfAbsent keeps the first meta seen for a name.
		 */
		private static final Map<String, MServiceDefineMeta> INTERFACE_DEFINEMETA_MAP = new ConcurrentHashMap<>();

		/**
		 * Filled only by the static block. It is the expansion of a "*" app-id list and the
		 * default when a config has no appIds.
		 */
		private static final Set<String> appIdSet = new HashSet<>(2);

		public static final String DEFAULT_SYSSERVICE_GROUP = "_sys";
		static {
			// Runs only when the app is split with non-null app ids, or when the apps are deployed
			// alone. Each app id with no deployed cloud is added, plus "cloud--"+cloud for each
			// deployed cloud; e.g. apps {a,b}, b in cloud x, clouds {x} gives {a, "cloud--x"}.
			String[] appIds = Instance.getAppIds();
			boolean isCurrentDeployAlone = AppUtils.isDeployAloneApps(appIds);
			if ((Instance.isAppSplit()&&appIds != null)|| isCurrentDeployAlone) {
				for (String appId : appIds) {
					if (Instance.getDeployedCloudByApp(appId)==null){
						appIdSet.add(appId);
					}
				}

				Set<String> clouds = Instance.getDeployedClouds();
				clouds.forEach(cloud -> {
					String cloudtag = "cloud--" + cloud;
					appIdSet.add(cloudtag);
				});
			}
		}


		/**
		 * A second meta with an already known service name is ignored.
		 */
		public static void registerDefineMeta(MServiceDefineMeta mServiceDefineMeta) {
			INTERFACE_DEFINEMETA_MAP.putIfAbsent(mServiceDefineMeta.getServiceName(),mServiceDefineMeta);
		}

		public static void registerService(String name, String config,String transType) {
			// "user.service" becomes "user", so the lookup matches metas keyed by the bare name.
			if (name.endsWith(".service")) {
				name = name.substring(0, name.length() - ".service".length());
			}
			Properties p = new Properties();
			try {
				p.load(new StringReader(config));
				String interfaceClass = (String) p.get("interface");
				MServiceDefineMeta mServiceDefineMeta = INTERFACE_DEFINEMETA_MAP.get(name);
				// An existing meta only gains transType in its protocol list and is registered
				// again. The config's class, group and appIds are not read in this case.
				if (mServiceDefineMeta != null) {
					if (!mServiceDefineMeta.getTransProtocolTypes().contains(transType)) {
						mServiceDefineMeta.addTransProtocolTypes(transType);
					}
					registerService(mServiceDefineMeta);
					return;
				}
				String interfaceImplClass = (String) p.get("class");
				Set<String> appIdSet = getAppIds(p);

				String group = (String) p.get("group");
				// Services whose config has no group go to "_sys".
				group = group == null ? DEFAULT_SYSSERVICE_GROUP : group;

				// The new meta lists only the calling transType as its protocol.
				mServiceDefineMeta = MServiceDefineMeta.of(name, group, interfaceClass, interfaceImplClass,
						new String[]{transType},new String[]{"javaobj"},appIdSet.toArray(new String[appIdSet.size()]),"");
				if (mServiceDefineMeta == null) {
					throw new KDException(BosErrorCode.bOS,
							"cant load mservice for " + interfaceClass + ":" + interfaceImplClass);
				}
				INTERFACE_DEFINEMETA_MAP.putIfAbsent(mServiceDefineMeta.getServiceName(),mServiceDefineMeta);
				registerService(mServiceDefineMeta);
			} catch (Exception e) {
				throw new KDException(e, BosErrorCode.bOS,"registerService error:" +name+",config is " +config);
			}
		}


		private static void registerService(MServiceDefineMeta mServiceDefineMeta) {
			prehandleDefineMeta(mServiceDefineMeta);
			if (RPC_TYPE.equals("dubbo")) {
				dubboRegisterService(mServiceDefineMeta);
			} else if (RPC_TYPE.equals("feign")) {
				feignRegisterService(mServiceDefineMeta,true);
			} else if (RPC_TYPE.equals("assembly")) {
				dubboRegisterService(mServiceDefineMeta);
				feignRegisterService(mServiceDefineMeta, false);
			}
		}


		/**
		 * Only an exact one-element {"*"} array is replaced; ["*","a"] is left as is.
		 */
		private static void prehandleDefineMeta(MServiceDefineMeta mServiceDefineMeta) {
			String[] defineAppIds = mServiceDefineMeta.getAppIds();
			if (defineAppIds != null && defineAppIds.length == 1 && defineAppIds[0].equals("*")) {
				mServiceDefineMeta.setAppIds(appIdSet.toArray(new String[appIdSet.size()]));
			}
		}


		private static void dubboRegisterService(MServiceDefineMeta mServiceDefineMeta) {
			String transType="rpc";
			// Adds an rpc entry only when the meta's protocol list contains "rpc".
			if (!mServiceDefineMeta.getTransProtocolTypes().contains("rpc")) {
				return;
			}
			registerAppId(transType,mServiceDefineMeta);
		}

		/**
		 * bothHttpAndRpc is true in feign mode, which registers http regardless of the protocol
		 * list. Assembly passes false, so http is registered only when "http" is listed.
		 */
		private static void feignRegisterService(MServiceDefineMeta mServiceDefineMeta,boolean bothHttpAndRpc) {
			String transType="http";
			// Boolean.getBoolean is true only when the system property equals "true". This path
			// skips SERVICENAME_REGISTED_SET: once the http map holds any group, later calls
			// return, so only the first service produces an http entry.
			if (Boolean.getBoolean("mservice.feign.register.withappname")) {
				//如果设置了 mservice.feign.register.withappname 属性，那么只注册一个不带接口的实例
				if (HTTP_GROUP_REGISTRYINSTANCES_MAP.size() > 0) {
					return;
				}
				KRegistryInstance registryInstanceSingleton = parseBaseRegistryInstance(transType,mServiceDefineMeta);
				registryInstanceSingleton.setInterfaceClass("");
				HTTP_GROUP_REGISTRYINSTANCES_MAP.putIfAbsent(mServiceDefineMeta.getGroup(),
						Collections.singleton(registryInstanceSingleton));
				return;
			}
			if(bothHttpAndRpc|| mServiceDefineMeta.getTransProtocolTypes().contains("http")) {
				registerAppId(transType,mServiceDefineMeta);
			}
		}

    /**
     * Any transType other than "http" gets the rpc map. The live maps are returned, so readers see
     * later registrations.
     */
    public static Map<String,Set<KRegistryInstance>> getRegistryInstanceMap(String transType){
			if(transType.equals("http")){
				return HTTP_GROUP_REGISTRYINSTANCES_MAP;
			}
			return RPC_GROUP_REGISTRYINSTANCES_MAP;
		}



		private static void registerAppId(String transType,MServiceDefineMeta mServiceDefineMeta) {

			String serviceName = mServiceDefineMeta.getServiceName();
			// 如果已经注册了，就不再注册  serviceName+transType
			if (!SERVICENAME_REGISTED_SET.add(serviceName+transType)) {
				return;
			}
			KRegistryInstance baseRegistryInstance = parseBaseRegistryInstance(transType,mServiceDefineMeta);
			String[] defineAppIds = mServiceDefineMeta.getAppIds();
			// With no app ids, the base entry is stored as is, with appId and appGroup left null.
			if (defineAppIds == null || defineAppIds.length == 0) {//没有定义 appids，则直接注册基础实例
				Set<KRegistryInstance> registryInstanceSet = getRegistryInstanceMap(transType).get(baseRegistryInstance.getGroup());
				if (registryInstanceSet == null) {
					registryInstanceSet = new CopyOnWriteArraySet<>();
					getRegistryInstanceMap(transType).putIfAbsent(baseRegistryInstance.getGroup(),registryInstanceSet);
				}
				registryInstanceSet.add(baseRegistryInstance);
				return;
			}
			// Each app id gets a clone of the base entry with its own registry app name, app group
			// and app id. Port, group, timestamp and the shared method list come from the base
			// entry.
			for (String tempAppId : defineAppIds) {
				//组装
				KRegistryInstance newRegistryInstance = null;
				try {
					newRegistryInstance = baseRegistryInstance.clone();
					newRegistryInstance.setRegistryAppName(getRegisterAppName(tempAppId, mServiceDefineMeta.getServiceInterface()))
							.setAppGroup(AppGroup.getRegistyAppGroup(tempAppId)).setAppId(tempAppId);
				} catch (CloneNotSupportedException e) {
					throw new KDException(MServiceErrorCode.serviceNotDefineAppID,e);
				}
				//入组
				if (newRegistryInstance != null) {
					Set<KRegistryInstance> registryInstanceSet = getRegistryInstanceMap(transType).get(newRegistryInstance.getGroup());
					// The group's set is created on first use; later entries of the same group
					// join it.
					if (registryInstanceSet == null) {
						registryInstanceSet = new CopyOnWriteArraySet<>();
						getRegistryInstanceMap(transType).putIfAbsent(newRegistryInstance.getGroup(),registryInstanceSet);
					}
					registryInstanceSet.add(newRegistryInstance);
				}
			}
		}



		private static KRegistryInstance parseBaseRegistryInstance(String transType,MServiceDefineMeta mServiceDefineMeta){
			KRegistryInstance kRegistryInstance = new KRegistryInstance();

			// http reads server.port (default 8080); any other transType reads dubbo.protocol.port
			// (default 20880). A non-numeric value makes parseInt throw, which registerService
			// rewraps.
			Integer port = transType.equals("http")?Integer.parseInt(System.getProperty("server.port", "8080")):
					Integer.parseInt(System.getProperty("dubbo.protocol.port", "20880"));

			// Registry app name starts from the interface name; per-app clones overwrite it. An
			// empty group becomes "default", which applies to metas given through
			// registerDefineMeta, since registerService already defaults the group to "_sys".
			kRegistryInstance.setPort(port).setRegistryAppName(getRegisterInterfaceName(mServiceDefineMeta.getServiceInterface()))
					.setGroup(StringUtils.isEmpty(mServiceDefineMeta.getGroup()) ? "default" : mServiceDefineMeta.getGroup())
					.setServiceName(mServiceDefineMeta.getServiceName()).setInterfaceClass(mServiceDefineMeta.getServiceInterface())
					.setTransProtocolType(transType).setTimestamp(System.currentTimeMillis());
			List<MServiceDefineMeta.MethodDefine> methodDefineList = mServiceDefineMeta.getMethods();
			for (MServiceDefineMeta.MethodDefine tempMethodDefine : methodDefineList) {
				kRegistryInstance.addMethodName(tempMethodDefine.getServiceMethodName());
			}
			return kRegistryInstance;
		}



		/**
		 * Without an "appIds" property, the shared static set itself is returned; the caller only
		 * reads it through toArray. With the property present but no app split, an empty set
		 * results, which registerAppId treats like no app ids.
		 */
		private static Set<String> getAppIds(Properties props) {
			String appIdsValue = props.getProperty("appIds");
			if (appIdsValue == null)
				return appIdSet;
			Set<String> appidSet = new HashSet<>(2);
			if (Instance.isAppSplit()) {
				for (String appId : Instance.parseAppIds(appIdsValue)) {
					appidSet.add(appId);
				}
			}
			return appidSet;
		}

		private static String getRegisterAppName(String appId, String interfaceName) {
			return RegisterAppNameUtils.getRegisterAppName(appId, interfaceName);
		}
		private static String getRegisterInterfaceName( String interfaceName) {
			return RegisterAppNameUtils.getRegisterInterfaceName( interfaceName);
		}


}
