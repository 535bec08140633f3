/*
 * Checks that the collector registered through the ServiceLoader reports one MService scene with
 * four string settings.
 */
package kd.bos.mservice.operationcollect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

import kd.bos.operationcollect.CbsOperationCollectService;
import kd.bos.operationcollect.CollectInfo;

class MServiceOperationCollectTest {

    @Test
    void registeredCollectorCollectsTheMServiceScene() {
        // orElseThrow fails the test with NoSuchElementException when no provider is registered,
        // and only the first provider found is used.
        List<CollectInfo> infos = ServiceLoader.load(CbsOperationCollectService.class).findFirst().orElseThrow().collect();
        assertEquals(1, infos.size());
        assertEquals("MService", infos.get(0).getBusinessScene());
        // Map.of equality ignores order, but an extra key or a non-string value would fail.
        assertEquals(Map.of("MserviceAppsplit", "false", "MserviceDiscoveryType", "zookeeper",
                "MserviceBooterType", "lightboot", "MserviceRpcType", "dubbo"), infos.get(0).getData());
    }
}
