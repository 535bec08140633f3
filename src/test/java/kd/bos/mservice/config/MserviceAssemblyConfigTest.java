/*
 * Checks where assembly settings come from: defaults from a resource in the jar, replaced by the
 * text in <assembly>.config when mservice.assembly.type names an assembly, and single system
 * properties over both. SERVICE_PORT follows server.port, and init must run again after any
 * change.
 */
package kd.bos.mservice.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MserviceAssemblyConfigTest {

    @AfterEach
    void clear() {
        // Properties are cleared and init rerun so later tests start from the defaults.
        for (String key : new String[] {"mservice.rpc.type", "mservice.assembly.type", "mine.config", "server.port"}) {
            System.clearProperty(key);
        }
        MserviceAssemblyConfig.init();
    }

    @Test
    void defaultAssemblyComesFromTheJarResource() {
        MserviceAssemblyConfig.init();
        assertEquals("lightboot", MserviceAssemblyConfig.getMserviceBooterType());
        assertEquals("dubbo", MserviceAssemblyConfig.getMserviceRpcType());
        assertEquals("zookeeper", MserviceAssemblyConfig.getMserviceDiscoveryType());
        // With no server.port set, SERVICE_PORT gets 20880.
        assertEquals("20880", System.getProperty("SERVICE_PORT"));
    }

    @Test
    void assemblyPropertyAndSystemPropertiesOverrideTheJar() {
        System.setProperty("mservice.assembly.type", "mine");
        // The mine assembly sets all three types; its rpc type assembly is overridden by the
        // system property below.
        System.setProperty("mine.config", "mservice.booter.type=spring\nmservice.rpc.type=assembly\nmservice.discovery.type=nacos");
        System.setProperty("mservice.rpc.type", "feign");
        System.setProperty("server.port", "8123");
        MserviceAssemblyConfig.init();
        assertEquals("spring", MserviceAssemblyConfig.getMserviceBooterType());
        // feign, set directly, wins over the assembly's value.
        assertEquals("feign", MserviceAssemblyConfig.getMserviceRpcType());
        assertEquals("nacos", MserviceAssemblyConfig.getMserviceDiscoveryType());
        assertEquals("8123", System.getProperty("SERVICE_PORT"));
    }
}
