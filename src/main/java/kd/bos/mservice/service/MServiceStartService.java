/*
 * Starts the RPC layer as a lifecycle service: it loads the starter, register and lookup
 * extensions for the RPC type, starts the starter, installs the register and lookup as the global
 * implementations, registers default services and consumers from configuration, then ends startup.
 * Any exception or error logs, waits 30 seconds and exits the JVM with status -1.
 */
package kd.bos.mservice.service;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kd.bos.config.client.Configuration;
import kd.bos.config.client.ConfigurationFactory;
import kd.bos.config.client.util.ConfigUtils;
import kd.bos.extension.ExtensionFactory;
import kd.bos.framework.lifecycle.Service;
import kd.bos.framework.lifecycle.SysServiceLayerManager;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.config.MserviceAssemblyConfig;
import kd.bos.mservice.spi.rpc.MServiceLookup;
import kd.bos.mservice.spi.rpc.MServiceRegister;
import kd.bos.mservice.spi.rpc.MServiceStarter;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.service.register.ServiceRegister;
import kd.bos.util.ConfigurationChangeListener;

public class MServiceStartService implements Service {

	private static Log log = LogFactory.getLog(MServiceStartService.class);
	
	private static ExtensionFactory<MServiceLookup> lookupFactory;
	private static ExtensionFactory<MServiceRegister> registerFactory;
	private static ExtensionFactory<MServiceStarter> servicestarterFactory;
	
	private boolean fIsStarted;
	 
	
	static {
		lookupFactory = ExtensionFactory.getExtensionFacotry(MServiceLookup.class);
		registerFactory = ExtensionFactory.getExtensionFacotry(MServiceRegister.class);
		servicestarterFactory = ExtensionFactory.getExtensionFacotry(MServiceStarter.class);
	}
	

	/**
	 * Always the constant MSERVICE_RPC_TYPE, so all three extensions are looked up under the same
	 * name.
	 */
	private String getServiceType() {
		return MserviceAssemblyConfig.MSERVICE_RPC_TYPE;
	}
	
	@Override
	public String getName() {
		return "MServiceStart";
	}

	@Override
	public boolean isStarted() {
		return fIsStarted;
	}

	@Override
	public void start() {
		long start = System.currentTimeMillis();
		try {
			
			// Marks RPC startup with the same timestamp used for the cost log.
			ServiceLookup.beginStartRpcService(start);
			MServiceStarter starter = servicestarterFactory.getExtension(getServiceType());
			MServiceRegister register = registerFactory.getExtension(getServiceType());
			MServiceLookup lookup = lookupFactory.getExtension(getServiceType());


			// Registration happens between starter.start and starter.endStart, after the lookup
			// and register are installed.
			starter.start(start);
			
			// Installed before registerDefault, whose ServiceRegister calls go through the
			// register set here.
			ServiceLookup.setImpl(lookup);
			ServiceRegister.setImpl(register);
			
	        registerDefault();
	        
			starter.endStart();
			
			ServiceLookup.endStartRpcService();
		} catch (Exception | Error e) {
			log.error("RPC service start exception,Execute System.exit(-1), Starting to exit the service);", e);
			e.printStackTrace();
			try {
				// Waits 30,000 ms (3 × 10 × 1000) before exiting.
				Thread.sleep(3 * 10 * 1000L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			System.exit(-1);
		} finally {
			fIsStarted = true;
			long end = System.currentTimeMillis();
			log.info("MServiceStartService started, cost:" + (end - start) + "ms.");
		}
	}

	private void registerDefault() {
		// Skipped entirely when the layer manager reports default interfaces are not registered.
		if(!SysServiceLayerManager.isRegisterDefaultInterface())
			return;
		
        String[] configNames = Instance.getConfigAppName();
        
        // A non-empty dubbo.service.configAppName system property, split on commas, replaces the
        // instance's config app names; "a,b" gives a and b.
        String configDubboAppService = System.getProperty("dubbo.service.configAppName", "");
        if(configDubboAppService.length()>0)
			configNames = configDubboAppService.split(",");
        
        // Shared across all apps, so a key seen under an earlier app is not registered again by a
        // later one.
        Set<String> hasRegister = new HashSet<>();
		for (int i = 0; i < configNames.length; i++) {
			String path = ConfigUtils.getAppServicePath(Instance.getClusterName(), configNames[i]);
	        Configuration configuration = ConfigurationFactory.getConfigurationByPath(path);
	        // A listener is added for each app path; its handler forwards to
	        // mserviceConfigChanged, whose body is empty.
	        configuration.addConfigurationChangeListener(new ConfigurationChangeListener() {
				@Override
				public void onChange(Object key, Object value) {
					mserviceConfigChanged(key, value);
				}
			});
	        
			Iterator<String> iter = configuration.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				String text = configuration.getProperty(key);
				// Keys with neither suffix are still recorded here but not registered; for
				// example, x.consumer registers a consumer and y.service a service, each with that
				// key's text.
				if(!hasRegister.add(key))continue;
				if(key.endsWith(ext_consumer)){
					ServiceRegister.registerConsumer(key, text);
				}else if(key.endsWith(ext_service)){
					ServiceRegister.registerService(key, text);				
				}
			}
		}
	}
	

	private final String ext_service = ".service";
	private final String ext_consumer = ".consumer";

	private static void mserviceConfigChanged(Object key, Object value) {

	}

	@Override
	public void stop() {
		
	}
	
}
