/*
 * Checks the assembly rpc type with withappname on: after two services are registered and start
 * runs again, the Runnable path lists its rpc provider plus a single HTTP instance at the server
 * root, carrying no interface.
 */
package kd.bos.mservice.kregistrycenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.mservice.kregistrycenter.spi.KRegistryCenterFactory;
import kd.bos.mservice.service.MServiceStartService;
import kd.bos.service.register.ServiceRegister;

class WithAppNamePublishingTest {

    @Test
    void withAppNameAssemblyPublishesOneHttpInstanceWithoutInterface() {
        System.setProperty("mservice.rpc.type", "assembly");
        System.setProperty("mservice.feign.register.withappname", "true");
        System.setProperty("server.port", "8092");
        System.setProperty("registerDefaultInterface", "false");
        new MServiceStartService().start();
        ServiceRegister.registerService("a.service", "interface=java.lang.Runnable\nclass=java.lang.Thread");
        ServiceRegister.registerService("b.service", "interface=java.lang.CharSequence\nclass=java.lang.StringBuilder");
        // The second start publishes the services registered after the first.
        new MServiceStartService().start();
        // The HTTP entry ends at the root rather than an interface path, and only one appears.
        assertEquals(List.of("rpc://127.0.0.1:20880/java.lang.Runnable", "http://127.0.0.1:8092/"), KRegistryCenterFactory
                .getRegistryCenter().getProviderList(null, "/mservice/java.lang.Runnable"));
    }
}
