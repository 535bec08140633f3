/*
 * Stand-in for the registry center's instance transform (zookeeper): a catalog instance becomes a
 * RegistrationInfo under /mservice/<registry app name>, its full url
 * transport://host:port/interface[?appId=...], with the registry's address and user from
 * mservice.registry.url.
 */
package kd.bos.registry.inprocess;

import java.util.Map;

import kd.bos.mservice.config.MserviceConfigUtil;
import kd.bos.mservice.discovery.KRegistryInstance;
import kd.bos.mservice.discovery.KRegistryInstanceTransform;
import kd.bos.mservice.kregistrycenter.RegistrationInfo;

public class InProcessRegistryInstanceTransform implements KRegistryInstanceTransform<Map<String, String>, RegistrationInfo> {

    @Override
    public RegistrationInfo transform(KRegistryInstance instance, Map<String, String> params) {
        RegistrationInfo info = new RegistrationInfo(params);
        info.categoryPath = "/mservice/" + instance.getRegistryAppName();
        info.fullUrl = instance.getTransProtocolType() + "://" + instance.getHost() + ":" + instance.getPort() + "/"
                + instance.getInterfaceClass() + (instance.getAppId() == null ? "" : "?appId=" + instance.getAppId());
        String registryUrl = MserviceConfigUtil.getRegisterUrlByType("zookeeper");
        if (registryUrl != null) {
            // address, or address?user=...&password=...
            String[] addressAndUser = registryUrl.split("\\?user=", 2);
            String[] userAndPassword = addressAndUser.length > 1 ? addressAndUser[1].split("&password=", 2) : new String[2];
            info.withRegistryUrl(addressAndUser[0], userAndPassword[0], userAndPassword[1]);
        }
        return info;
    }
}
