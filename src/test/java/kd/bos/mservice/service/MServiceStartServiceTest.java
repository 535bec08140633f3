/*
 * Starts the MService layer, then checks what it put in the rpc registry catalog and that the
 * dispatch service it exposes can be found and called through ServiceLookup.
 */
package kd.bos.mservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.mservice.discovery.KRegistryInstance;
import kd.bos.mservice.discovery.KRegistryInstanceCatalog;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

class MServiceStartServiceTest {

    @Test
    void startRegistersTheDeclaredDispatchService() {
        MServiceStartService service = new MServiceStartService();
        service.start();
        assertTrue(service.isStarted());

        Set<KRegistryInstance> instances = KRegistryInstanceCatalog.getRegistryInstanceMap("rpc")
                .get(KRegistryInstanceCatalog.DEFAULT_SYSSERVICE_GROUP);
        // Only the first instance of the default system-service group is checked, and an empty set
        // makes next() throw NoSuchElementException.
        KRegistryInstance instance = instances.iterator().next();
        assertEquals("kd.bos.service.DispatchService", instance.getServiceName());
        assertEquals(20880, instance.getPort());
        assertTrue(instance.getMethodList().contains("invoke"));

        DispatchService dispatch = ServiceLookup.lookup(DispatchService.class);
        // The last three arguments name Integer.parseInt and its argument, so the expected result
        // is the boxed 42 that parseInt("42") gives.
        assertEquals(42, dispatch.invoke("kd.bos.mservice.endpoint.impl.EndPointServiceFactory", "invoker", "invoke",
                "java.lang.Integer", "parseInt", new Object[] {"42"}));
    }
}
