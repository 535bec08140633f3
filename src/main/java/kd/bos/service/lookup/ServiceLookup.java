/*
 * Resolves microservice consumers and the app id a service is deployed under. The lookup methods
 * delegate to an MServiceLookup installed through setImpl. Until it is set they throw an Error,
 * which reports the start time if beginStartRpcService has run without endStartRpcService. App-id
 * resolution reads the comma-separated registedAppIds and customAppIds lists and caches each
 * parsed list in clusterAppIds, keyed by its raw text. It also checks tenant cloud tags and ids
 * added through addSystemAppId.
 */
package kd.bos.service.lookup;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.config.client.RuntimeGlobalProperties;
import kd.bos.context.RequestContext;
import kd.bos.instance.Cluster;
import kd.bos.mservice.spi.rpc.MServiceLookup;
import kd.bos.thread.ThreadTruck;
import kd.bos.util.StringUtils;

public final class ServiceLookup {

    /**
     * Backend for every lookup; it stays null until setImpl is called, and each lookup checks it
     * on every call.
     */
    private static MServiceLookup impl;

    /**
     * Epoch milliseconds passed to beginStartRpcService, used only to format the start time in the
     * not-ready Error.
     */
    private static long startTimestamp = -1;

    /**
     * True between beginStartRpcService and endStartRpcService; it picks which Error message a
     * lookup throws while impl is null.
     */
    private static boolean isRpcServiceStarting = false;

    /**
     * Parsed app-id sets keyed by the raw comma-separated property text, so a property whose value
     * changes gets a fresh entry while the old one stays cached.
     */
    private static Map<String,Set<String>> clusterAppIds = new ConcurrentHashMap<>(1);
    
    /**
     * Ids accepted by _getServiceAppId even when absent from registedAppIds; filled through
     * addSystemAppId.
     */
    private static Set<String> systemAppIds = new HashSet<>();
    
    public static void setImpl(MServiceLookup serviceLookup) {
        impl = serviceLookup;
    }

    public static void endStartRpcService() {
        isRpcServiceStarting = false;
    }

    public static void beginStartRpcService(long timestamp) {
        startTimestamp = timestamp;
        isRpcServiceStarting = true;
    }

    public static <T> T lookup(String className) {

        // Always throws, whatever the name; callers must pass the service class and an app id.
        throw new UnsupportedOperationException("Not supported. use lookup(class,appId) instead.");
    }

    public static <T> T lookup(Class<T> service) {
        // Defaults the app id to bos.
        return lookup(service, "bos");
    }

    public static <T> T lookup(Class<T> service, String appId) {
        // An Error rather than an exception is thrown while impl is unset, so catch blocks for
        // Exception will not absorb it.
        if (impl == null) {
            if (isRpcServiceStarting) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                throw new Error("RpcService service is starting , start at: " + sdf.format(new Date(startTimestamp)));
            } else {
                throw new Error("ServiceLookup not implemented .");
            }
        } else {
            // The cast is unchecked, so a mismatched type surfaces only where the caller uses the
            // result; a null result becomes a RuntimeException, so callers never receive null.
            T consumer = (T) impl.lookup(service, appId);
            if (consumer == null) {
                throw new RuntimeException("Mservice consumer by class '" + service + "' and appId '" + appId + "' not found.");
            }
            return consumer;
        }
    }

    public static <T> T lookupHttp(Class<T> service, String appId, String dataCodecType) {
        if (impl == null) {
            if (isRpcServiceStarting) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                throw new Error("RpcService service is starting , start at: " + sdf.format(new Date(startTimestamp)));
            } else {
                throw new Error("ServiceLookup not implemented .");
            }
        } else {
            // Same readiness checks as lookup, but asks impl for an HTTP consumer with the given
            // data codec type.
            T consumer = (T) impl.lookupHttp(service, appId, dataCodecType);
            if (consumer == null) {
                throw new RuntimeException("Mservice consumer by class '" + service + "' and appId '" + appId + "' not found.");
            }
            return consumer;
        }
    }

    public static <T> T lookupEndpoint(Class<T> service, String ip, String port) {
        if (impl == null) {
            if (isRpcServiceStarting) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                throw new Error("RpcService service is starting , start at: " + sdf.format(new Date(startTimestamp)));
            } else {
                throw new Error("lookupEndpoint not implemented .");
            }
        } else {
            // The ip is validated only once impl exists; port is passed through unchecked and may
            // be null or empty.
            if (StringUtils.isEmpty(ip)) {
                throw new RuntimeException("lookupEndpoint ip can not be empty");
            }
            T consumer = (T) impl.lookupEndpoint(service, ip, port);
            if (consumer == null) {
                throw new RuntimeException("Mservice consumer by class '" + service + "' and ip '" + ip + "' not found.");
            }
            return consumer;
        }
    }


    /**
     * Calling with no arguments adds nothing, and duplicates collapse in the set.
     */
    public static void addSystemAppId(String ...appId){
        for(String id : appId) {
            systemAppIds.add(id);
        }
    }

    public static Set<String> getSystemAppIds(){
        // Read-only view over the live set, so later addSystemAppId calls show through it.
        return Collections.unmodifiableSet(systemAppIds);
    }

    public static String getServiceAppId(String appId){

        // Tries the dotted id from its last segment backwards and returns the first segment that
        // resolves; for a.b.c it tries c, then b, then a. A hit may come back as a cloud--tag
        // rather than the segment itself.
        String[] leafAppIds=appId.split("\\.");
        for(int i=leafAppIds.length-1;i>=0;i--) {
            String leafAppId = _getServiceAppId(leafAppIds[i]);
            if(leafAppId!=null)return leafAppId;
        }

        //not found ,try custom
        ThreadTruck.put("customForLastestAppid",appId);
        String customAppid=_getServiceAppId("custom");
        return customAppid==null?appId:"custom";
        
    } 

    public static boolean hasDeployedAppId(String appId) {

        // Without the registedAppIds system property nothing counts as deployed, and the method
        // returns false.
        String strAppIds = System.getProperty("registedAppIds");
        if(strAppIds!=null) {

            Set<String> appIds = clusterAppIds.get(strAppIds);
            if (appIds == null) {
                // Split on commas without trimming, so bos, fi yields the entry " fi" with a
                // leading space.
                String[] arrayAppids = strAppIds.split(",");
                appIds = new HashSet<>(arrayAppids.length);
                for (String id : arrayAppids) {
                    appIds.add(id);
                }
                clusterAppIds.put(strAppIds, appIds);
            }
            boolean contained = appIds.contains(appId);
            //若子公司租户隔离，则需要进行二次判断；
            if (contained) {
                return true;
            }
            // Second check for tenant-isolated deployments: with entries bos,cloud--fin and
            // Cluster.getCloudByApp returning fin for this app, the tag cloud--fin matches and the
            // app counts as deployed. A missing request context passes a null account id.
            RequestContext rc = RequestContext.get();
            String deployCloud = Cluster.getCloudByApp(appId,rc == null ? null : rc.getAccountId());
            if(deployCloud!=null) {
                String cloudtag = "cloud--" + deployCloud;
                if (appIds.contains(cloudtag)) {
                    return true;
                }
            }
        }

        return false;
    }
 
    /**
     * Resolution order is registedAppIds as is, then the app's cloud tag, then systemAppIds, then
     * customAppIds when customAppIds.lookup is true; null means none matched.
     */
    private static String _getServiceAppId(String appId){

        String strAppIds = System.getProperty("registedAppIds");
        if(strAppIds!=null) {

            Set<String> appIds = clusterAppIds.get(strAppIds);
            if (appIds == null) {
                String[] arrayAppids = strAppIds.split(",");
                appIds = new HashSet<>(arrayAppids.length);
                for (String id : arrayAppids) {
                    appIds.add(id);
                }
                clusterAppIds.put(strAppIds, appIds);
            }
            // A direct hit returns the id itself, whereas a cloud match below returns the
            // cloud--tag, not the app id.
            if (appIds.contains(appId)) return appId;
            //若子公司租户隔离，则需要进行二次判断；
            RequestContext rc = RequestContext.get();
            String deployCloud = Cluster.getCloudByApp(appId,rc == null ? null : rc.getAccountId());
            if(deployCloud!=null) {
                String cloudtag = "cloud--" + deployCloud;
                if (appIds.contains(cloudtag)) {
                    return cloudtag;
                }
            }
        }


        // Checked even when registedAppIds is unset.
        if(systemAppIds.contains(appId)) return appId;
        
        // Boolean.getBoolean is true only when the system property equals true, ignoring case; the
        // list comes from the system property first and falls back to RuntimeGlobalProperties.
        if(Boolean.getBoolean("customAppIds.lookup")){
            strAppIds = System.getProperty("customAppIds");
            if(strAppIds==null)strAppIds=RuntimeGlobalProperties.get("customAppIds"); 
            if(strAppIds!=null) { 
                // Shares the clusterAppIds cache with the registered list, keyed by raw text, so
                // identical strings share one set.
                Set<String> appIds = clusterAppIds.get(strAppIds);
                if (appIds == null) {
                    String[] arrayAppids = strAppIds.split(",");
                    appIds = new HashSet<>(arrayAppids.length);
                    for (String id : arrayAppids) {
                        appIds.add(id);
                    }
                    clusterAppIds.put(strAppIds, appIds);
                }
                if (appIds.contains(appId)) return appId; 
            }
        }

        return null;
    } 

}
