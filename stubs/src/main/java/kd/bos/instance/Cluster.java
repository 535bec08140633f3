/*
 * Stand-in for the platform's cluster information: the cloud an app is deployed in is the
 * system property app.cloud.<appId>; every account shares it here.
 */
package kd.bos.instance;

public class Cluster {

    public static String getCloudByApp(String appId, String accountId) {
        return Instance.getDeployedCloudByApp(appId);
    }
}
