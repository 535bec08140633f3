/*
 * Entry point for extra registration. When mservice.extra.registry.enable is true, start parses
 * the properties-format config into an interface-to-app-ids map and passes it to every
 * AbstractExtraAutoServiceRegistration found by ServiceLoader. The static block computes default
 * app ids once at class load, and configs without appIds reuse them. Registration runs inline or
 * on the MultiRegistryThread task, depending on mservice.extra.registry.syn.enable.
 */
package kd.bos.service.register.extra;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.register.extra.spi.ExtraAutoServiceRegistration;
import kd.bos.threads.ThreadPools;
import kd.bos.util.AppUtils;

public class ExtraRegisterStartService {

    private static final Log log = LogFactory.getLog(ExtraRegisterStartService.class);

    /**
     * Default app ids, built once in the static block and returned as is by getAppIds, so every
     * config lacking appIds shares this one set.
     */
    private static final Set<String> appIdSet = new HashSet<>(2);

    static{
        String[] appIds = Instance.getAppIds();
        //是否独立部署的account
        boolean isCurrentDeployAlone = AppUtils.isDeployAloneApps(appIds);
        // Filled only for app-split or deploy-alone instances. For example, ids fi and ar, where
        // ar has deployed cloud fin and fin is the only deployed cloud, yield fi and cloud--fin,
        // since each deployed cloud adds a tag instead of its apps.
        if ((Instance.isAppSplit() && appIds != null) || isCurrentDeployAlone) {
            for (String appId : appIds) {
                //检查服务发布时的分库信息
                if (Instance.getDeployedCloudByApp(appId) == null) {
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


    public static void start(String interfaceName, String config) {
        if(!Boolean.getBoolean("mservice.extra.registry.enable")){
            log.info(
                    "ExtraRegisterStartService Lifecycle disabled. Not starting");
            return;
        }
        Map<String, Set<String>> interfaceAppIds = parseConfig(interfaceName, config);
        ServiceLoader<ExtraAutoServiceRegistration> serviceLoader = ServiceLoader.load(ExtraAutoServiceRegistration.class);
        // Each loaded provider is started; a failure loading or starting one, Errors included, is
        // logged and the loop moves on to the next.
        Iterator<ExtraAutoServiceRegistration> itr = serviceLoader.iterator();
        //如果存在多个可用的自动注册加载器
        while (itr.hasNext()) {
            try {
                ExtraAutoServiceRegistration autoServiceRegistration = itr.next();
                // Providers that implement only the interface are skipped silently.
                if (autoServiceRegistration instanceof AbstractExtraAutoServiceRegistration){
                    log.info("ExtraRegisterStartService serviceLoader successfully loaded class: "+autoServiceRegistration.getClass().getName());
                    if(Boolean.getBoolean("mservice.extra.registry.syn.enable")){
                        autoServiceRegistration.start(interfaceAppIds);
                    }else{
                        // Asynchronous by default: start exceptions are caught and logged inside
                        // the task, so this method returns before registration finishes.
                        ThreadPools.executeOnce("MultiRegistryThread", () -> {
                            try {
                                autoServiceRegistration.start(interfaceAppIds);
                            } catch (Exception e) {
                                log.warn("AbstractExtraAutoServiceRegistration  start failed,errorMessage:"+e.getMessage(),e);
                            }
                        });
                    }


                }
            } catch (Exception | Error e) {
                log.warn("Load ExtraAutoServiceRegistration failed,errorMessage:"+e.getMessage(),e);
            }
        }
    }

    /**
     * name is used only in the error message; the map key is the interface property from config,
     * so a config without it yields a null key.
     */
    private static Map<String, Set<String>> parseConfig(String name,String config) {
        Map<String, Set<String>> interfaceAppIds =new HashMap<>(4);
        Properties props = new Properties();
        try {
            // An IOException from reading is rethrown as a KDException naming the service.
            props.load(new StringReader(config));
            String interfaceName = (String) props.get("interface");
            interfaceAppIds.put(interfaceName,getAppIds(props));
            return interfaceAppIds;
        } catch (IOException e) {
           throw new KDException(e, BosErrorCode.bOS, "ExtraRegisterStartService registerService error:"+name);
        }
    }


    private static Set<String> getAppIds(Properties props){
        String appIdStr = props.getProperty("appIds");
        if(appIdStr==null){
            return appIdSet;
        }
        Set<String> appidSet = new HashSet<>(2);
        // Outside app-split mode an explicit appIds value yields an empty set, which register then
        // treats as registration by interface name.
        if (Instance.isAppSplit()) {
            for (String appId : Instance.parseAppIds(appIdStr)) {
                appidSet.add(appId);
            }
        }
        return appidSet;
    }

}
