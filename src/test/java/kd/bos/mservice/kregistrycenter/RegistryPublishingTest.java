/*
 * Checks registry publishing: start publishes the local dispatch provider under
 * /mservice/<interface>, the zookeeper adapter carries the address and credentials from
 * mservice.registry.url, and a subscriber receives the full provider list after each save or
 * removal. An unknown discovery type makes the factory throw.
 */
package kd.bos.mservice.kregistrycenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.mservice.config.MserviceAssemblyConfig;
import kd.bos.mservice.discovery.KRegistryInstanceTransformAdapter;
import kd.bos.mservice.kregistrycenter.spi.KRegistryCenter;
import kd.bos.mservice.kregistrycenter.spi.KRegistryCenterFactory;
import kd.bos.mservice.service.MServiceStartService;

class RegistryPublishingTest {

    private static final String PATH = "/mservice/kd.bos.service.DispatchService";

    @Test
    void startPublishesTheCatalogAndSubscribersHearOfChanges() {
        // The password holds an =, which must come through whole as p=1.
        System.setProperty("mservice.registry.url", "zookeeper://@zk:2181?user=u&password=p=1");
        new MServiceStartService().start();
        KRegistryCenter center = KRegistryCenterFactory.getRegistryCenter();
        String local = "rpc://127.0.0.1:20880/kd.bos.service.DispatchService";
        // At first only the local provider is listed.
        assertEquals(List.of(local), center.getProviderList(null, PATH));

        // The anonymous subclass serves as a type token carrying both generic types; an empty
        // parameter map is enough here.
        List<?> wrappers = KRegistryInstanceTransformAdapter.getAdapter("rpc", "zookeeper",
                new KRegistryInstanceTransformAdapter.SourceRegistryType<Map<String, String>, RegistrationInfo>() {})
                .getRegistryList(new HashMap<String, String>());
        RegistrationInfo info = ((KRegistryInstanceTransformAdapter.RegistryInstanceWrapper<RegistrationInfo>) wrappers.get(0)).getInstacne();
        assertEquals(List.of("zk:2181", "u", "p=1"), List.of(info.registryCenterInfo.getAddress(),
                info.registryCenterInfo.getUser(), info.registryCenterInfo.getPasswd()));

        List<List<String>> heard = new ArrayList<>();
        // The listener receives the path and the whole current address list.
        center.doAddSubscribeListener(info, (path, addrs) -> heard.add(addrs));
        RegistrationInfo other = new RegistrationInfo(Map.of());
        other.categoryPath = PATH;
        other.fullUrl = "rpc://node-2:20880/kd.bos.service.DispatchService";
        // Saving another node's registration notifies with both providers, local first.
        center.doSaveRegister(other);
        // Removing the local registration notifies with node-2 alone.
        center.doRemoveRegister(info);
        assertEquals(List.of(List.of(local, other.fullUrl), List.of(other.fullUrl)), heard);
    }

    @Test
    void anUnknownDiscoveryTypeIsRefused() {
        System.setProperty("mservice.discovery.type", "consul");
        // init rereads the settings so the factory sees consul.
        MserviceAssemblyConfig.init();
        assertThrows(KDException.class, KRegistryCenterFactory::getRegistryCenter);
        // Restored so later tests get the default discovery type.
        System.clearProperty("mservice.discovery.type");
        MserviceAssemblyConfig.init();
    }
}
