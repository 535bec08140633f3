/*
 * Stand-in for the platform's monitor: the cluster's nodes are this node (local.ip, appIds) and
 * those the system property mservice.nodes lists, comma separated, each ip or ip:appId;appId.
 */
package kd.bos.mservice.monitor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.instance.Instance;
import kd.bos.util.NetAddressUtils;

public class ServiceInfoManger {

    private static final ServiceInfoManger INSTANCE = new ServiceInfoManger();

    public static ServiceInfoManger getInstance() {
        return INSTANCE;
    }

    public List<ServiceInfo> getServiceList() {
        List<ServiceInfo> nodes = new ArrayList<>();
        nodes.add(new ServiceInfo(NetAddressUtils.getLocalIpAddress(), Instance.getAppIds()));
        for (String node : Instance.parseAppIds(System.getProperty("mservice.nodes", ""))) {
            String[] ipAndAppIds = node.split(":", 2);
            String[] appIds = ipAndAppIds.length > 1 ? ipAndAppIds[1].split(";") : null;
            nodes.add(new ServiceInfo(ipAndAppIds[0], appIds));
        }
        return nodes;
    }
}
