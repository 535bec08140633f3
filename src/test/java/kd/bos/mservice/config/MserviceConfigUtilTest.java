/*
 * Checks how mservice.registry.url, hosts after @ and comma-separated with user and password in
 * the query, becomes the address form each discovery type expects.
 */
package kd.bos.mservice.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MserviceConfigUtilTest {

    /**
     * Sets the property and converts it at once, so each call sees only its own URL.
     */
    private static String urlFor(String registryUrl, String discovery) {
        System.setProperty("mservice.registry.url", registryUrl);
        return MserviceConfigUtil.getRegisterUrlByType(discovery);
    }

    @AfterEach
    void clear() {
        System.clearProperty("mservice.registry.url");
    }

    @Test
    void eurekaUrlsGetThePathAndTheUser() {
        assertEquals("http://u:p@eu1:8761/eureka/,http://u:p@eu2:8761/eureka/",
                urlFor("eureka://@eu1:8761,eu2:8761?user=u&password=p", "eureka"));
        // Without credentials the user part is dropped.
        assertEquals("http://eu1:8761/eureka/", urlFor("eureka://@eu1:8761", "eureka"));
    }

    @Test
    void nacosHandsTheUserToItsProperties() {
        // Checks that the rpc type constant holds dubbo.
        assertEquals("dubbo", MserviceAssemblyConfig.MSERVICE_RPC_TYPE);
        // Nacos keeps only the host; the credentials go into system properties instead.
        assertEquals("nc:8848", urlFor("nacos://@nc:8848?user=u&password=p", "nacos"));
        assertEquals("u", System.getProperty("nacos.registry.username"));
        assertEquals("p", System.getProperty("nacos.registry.password"));
    }

    @Test
    void zookeeperKeepsAPasswordHoldingEquals() {
        // A scheme after @ is stripped from the host.
        assertEquals("zk:2181", urlFor("zookeeper://@http://zk:2181", "zookeeper"));
        // The query comes back as user then password, and the text after the first = stays whole
        // in the value.
        assertEquals("zk:2181?user=u&password=a=b", urlFor("zookeeper://@zk:2181?password=a=b&user=u", "zookeeper"));
    }

    @Test
    void noUrlOrAnUnknownTypeGivesNull() {
        // With the property unset the result is null.
        assertNull(MserviceConfigUtil.getRegisterUrlByType("zookeeper"));
        // consul is not a known type, which also gives null.
        assertNull(urlFor("consul://@c:8500", "consul"));
    }
}
