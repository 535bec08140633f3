/*
 * Turns the catalog's entries into registry-specific objects. getAdapter caches one adapter per
 * rpcType and registry-center type, loading the transform extension named by the registry-center
 * type. getRegistryList walks every group in the catalog map for the adapter's rpcType. For each
 * entry it copies the input through SourceRegistryType, transforms it, and wraps the result with
 * the entry's registry app name, app id and interface name.
 */
package kd.bos.mservice.discovery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.extension.ExtensionFactory;

public class KRegistryInstanceTransformAdapter<I,O> {

	private String rpcType;

	private KRegistryInstanceTransform<I,O> trans;

	private SourceRegistryType<I,O> sourceRegistryType;

	private static ExtensionFactory<KRegistryInstanceTransform> TRANSFORM_FACTORY = ExtensionFactory.getExtensionFacotry(KRegistryInstanceTransform.class);

	/**
	 * Keyed by plain concatenation, e.g. rpcType "rpc" and center type "abc" give "rpcabc".
	 */
	private static Map<String,KRegistryInstanceTransformAdapter> instances = new ConcurrentHashMap<>(2);

	public KRegistryInstanceTransformAdapter(String rpcType,KRegistryInstanceTransform<I, O> trans,SourceRegistryType<I,O> sourceRegistryType) {
		this.rpcType = rpcType;
		this.trans = trans;
		this.sourceRegistryType = sourceRegistryType;
	}

	/**
	 * Only the first call for a key builds the adapter; sourceRegistryType passed in later calls
	 * with that key is ignored.
	 */
	public static <I,O> KRegistryInstanceTransformAdapter getAdapter(String rpcType,String registryCenterType,SourceRegistryType<I,O> sourceRegistryType) {
		return instances.computeIfAbsent(rpcType+registryCenterType,k -> {
			KRegistryInstanceTransform<I,O> trans = TRANSFORM_FACTORY.getExtension(registryCenterType);
			return new KRegistryInstanceTransformAdapter<>(rpcType,trans,sourceRegistryType);
		});
	}

	/**
	 * Reads the catalog's live map on every call, so the list reflects registrations made so far.
	 * Order follows the HashMap's iteration.
	 */
	public List<RegistryInstanceWrapper<O>> getRegistryList(I t) {
		List<RegistryInstanceWrapper<O>> ls = new ArrayList<>(2);
		Map<String, Set<KRegistryInstance>> group2registryInstanceMap = KRegistryInstanceCatalog.getRegistryInstanceMap(rpcType);
		for(Map.Entry<String, Set<KRegistryInstance>> tempMap:group2registryInstanceMap.entrySet()) {
			Set<KRegistryInstance> registryInstanceSet = tempMap.getValue();
			for (KRegistryInstance tempRegistryInstance : registryInstanceSet) {
				// The input is copied per entry so that one transform call does not see changes
				// from another. With the default copy, every entry gets the same object.
				I inputCopy = sourceRegistryType.copy(t);
				RegistryInstanceWrapper<O> wrapper = new RegistryInstanceWrapper<>();
				wrapper.setInstacne(this.trans.transform(tempRegistryInstance,inputCopy));
				wrapper.setRegistryAppName(tempRegistryInstance.getRegistryAppName());
				wrapper.setAppId(tempRegistryInstance.getAppId());
				wrapper.setInterfaceName(tempRegistryInstance.getInterfaceClass());
				ls.add(wrapper);
 			}
		}
		return ls;
	}

	/**
	 * Pairs a transformed object with the catalog fields that identify where it came from.
	 */
	public static class RegistryInstanceWrapper<O> {

		private String registryAppName;

		private String interfaceName;

		private String appId;

		private O instacne;

		public String getRegistryAppName() {
			return registryAppName;
		}

		public void setRegistryAppName(String registryAppName) {
			this.registryAppName = registryAppName;
		}

		public String getInterfaceName() {
			return interfaceName;
		}

		public void setInterfaceName(String interfaceName) {
			this.interfaceName = interfaceName;
		}

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public O getInstacne() {
			return instacne;
		}

		public void setInstacne(O instacne) {
			this.instacne = instacne;
		}
	}


	public static interface SourceRegistryType<I, O>{


		/**
		 * Default returns the input itself; implementations override this to get a fresh input for
		 * each entry.
		 */
		default I copy(I t) {
			return t;
		}

	}


}
