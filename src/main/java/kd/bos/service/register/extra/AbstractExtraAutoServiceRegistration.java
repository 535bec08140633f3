/*
 * Template for extra registrations that run once per instance: start checks isEnabled, then
 * register builds one registration per derived name and hands each to the subclass's registry.
 * Subclasses supply the registry, the factory that turns a name into a registration, and the
 * enable switch. Names come from RegisterAppNameUtils, or from a single instance-wide name when
 * mservice.extra.registry.withappname.enable is true.
 */
package kd.bos.service.register.extra;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.common.rpc.RegisterAppNameUtils;
import kd.bos.service.register.extra.spi.ExtraAutoServiceRegistration;

public abstract class AbstractExtraAutoServiceRegistration<R extends ServiceRegistration>
        implements ExtraAutoServiceRegistration{

    private static final Log log = LogFactory.getLog(ExtraRegisterStartService.class);

    /**
     * Set only after register returns, so if register throws the flag stays false and a later
     * start tries again.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    protected AbstractExtraAutoServiceRegistration() {
    }


    protected abstract ExtraServiceRegistry<R> getMultiServiceRegistry();

    protected abstract R getMultiRegistration(String serviceId);

    protected abstract boolean isEnabled();


    @Override
    public void start(Map<String, Set<String>> interfaceAppIds) {
        if (!isEnabled()) {
            log.info(
                    "AbstractExtraAutoServiceRegistration Lifecycle disabled. Not starting");
            return;
        }

        if (!this.running.get()) {
            //主动去注册中心注册
            register(interfaceAppIds);
            this.running.compareAndSet(false, true);
        }
    }

    protected void register(Map<String, Set<String>> interfaceAppIds) {
        // With the flag on, the map is ignored and only Instance.getAppName is registered.
        if(Boolean.getBoolean("mservice.extra.registry.withappname.enable")){
            getMultiServiceRegistry().register(getMultiRegistration(Instance.getAppName()));
        }else{
            for (Map.Entry<String, Set<String>> entry : interfaceAppIds.entrySet()) {
                String interfaceName = entry.getKey();
                Set<String> appIdSet = entry.getValue();
                // An empty app-id set registers one name derived from the interface alone;
                // otherwise there is one registration per app id, so two ids give two register
                // calls.
                if(appIdSet.isEmpty()){
                    String appName = getRegisterInterfaceName(interfaceName);
                    getMultiServiceRegistry().register(getMultiRegistration(appName));
                }else{
                    for (String appid : appIdSet) {
                        String appName = getRegisterAppName(appid, interfaceName);
                        getMultiServiceRegistry().register(getMultiRegistration(appName));
                    }
                }
            }
        }

    }

    private String getRegisterInterfaceName(String interfaceName) {
        return RegisterAppNameUtils.getRegisterInterfaceName(interfaceName);
    }

    /**
     * Public so callers can derive the same name register uses for a given app id and interface.
     */
    public String getRegisterAppName(String appId,String interfaceName) {
        return RegisterAppNameUtils.getRegisterAppName(appId,interfaceName);
    }

}
