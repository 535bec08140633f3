/*
 * Stand-in for the platform's monitor: one node of the cluster, its ip and app ids.
 */
package kd.bos.mservice.monitor;

public class ServiceInfo {

    private final String ip;

    private final String[] appIds;

    public ServiceInfo(String ip, String[] appIds) {
        this.ip = ip;
        this.appIds = appIds;
    }

    public String getIp() {
        return ip;
    }

    public String[] getAppIds() {
        return appIds;
    }
}
