/*
 * Sends the same remote method call to every service node known to the service monitor, addressing
 * each node by its IP through the endpoint dispatcher. Both broadcast methods count attempts and
 * successes. A failing node is logged and skipped so the loop goes on. A shared helper then turns
 * the two counts into a single status.
 */
package kd.bos.mservice.broadcast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.endpoint.EndPointDispatchServiceHelper;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.mservice.monitor.ServiceInfoManger;

public class BroadcastDispatchServiceHelper {

    private static Log log = LogFactory.getLog(BroadcastDispatchServiceHelper.class);

    public static int broadcast(String className, String methodName, Object... paras) {
        int total = 0, success = 0;

        List<ServiceInfo> serviceInfos = ServiceInfoManger.getInstance().getServiceList();

        for (ServiceInfo serviceInfo : serviceInfos) {
            String nodeIp = serviceInfo.getIp();
            total++;
            try {
                EndPointDispatchServiceHelper.invoke(nodeIp, className, methodName, paras);
                success++;
            } catch (Exception e) {
                log.error("broadcast {} fail", nodeIp, e);
            }
        }
        return dealResult(total, success);
    }

    public static int broadcastPointAppId(String appId, String className, String methodName,
            Object... paras) {
        int total = 0, success = 0;
        List<ServiceInfo> serviceInfos = ServiceInfoManger.getInstance().getServiceList();
        for (ServiceInfo serviceInfo : serviceInfos) {
            String nodeIp = serviceInfo.getIp();
            try {
                String[] appIds = serviceInfo.getAppIds();
                List<String> appIdList =
                        appIds != null ? Arrays.asList(appIds) : new ArrayList<String>();
                // Without app splitting every node is targeted. With it, only nodes whose app id
                // list contains appId are targeted, so a node with null app ids is never called.
                // total is raised before the invoke, so a failed invoke leaves total one above
                // success.
                if (!Instance.isAppSplit() || (Instance.isAppSplit() && appIdList.contains(appId))) {
                    total++;
                    EndPointDispatchServiceHelper.invoke(nodeIp, className, methodName, paras);
                    success++;
                }
            } catch (Exception e) {
                log.error("broadcast {} fail", nodeIp, e);
            }
        }
        return dealResult(total, success);
    }

    /**
     * Returns 1 when all attempts succeeded, 0 when some did and some did not, and -1 when none
     * did or nothing was attempted. For example, 3 and 3 give 1, 3 and 1 give 0, and 3 and 0 or 0
     * and 0 give -1.
     */
    private static int dealResult(int total, int success) {
        if (total != 0 && total == success)
            return 1;
        if (total != 0 && success != 0)
            return 0;

        return -1;
    }
}
