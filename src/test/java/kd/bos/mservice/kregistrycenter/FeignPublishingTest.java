package kd.bos.mservice.kregistrycenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.mservice.kregistrycenter.spi.KRegistryCenterFactory;
import kd.bos.mservice.service.MServiceStartService;

class FeignPublishingTest {

    @Test
    void feignPublishesHttpInstancesOnTheServerPort() {
        System.setProperty("mservice.rpc.type", "feign");
        // 8091 shows up in the published URL, so server.port sets the advertised HTTP port.
        System.setProperty("server.port", "8091");
        new MServiceStartService().start();
        assertEquals(List.of("http://127.0.0.1:8091/kd.bos.service.DispatchService"), KRegistryCenterFactory
                .getRegistryCenter().getProviderList(null, "/mservice/kd.bos.service.DispatchService"));
    }
}
