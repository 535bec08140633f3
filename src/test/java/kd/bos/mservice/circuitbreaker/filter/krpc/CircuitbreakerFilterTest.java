/*
 * Checks that provider calls on the RPC side run through the breaker selected by
 * circuitbreaker.type. A recording breaker collects the content and name each call is guarded
 * under, and after an endpoint call and a call on a looked-up Supplier the test compares those
 * entries in call order.
 */
package kd.bos.mservice.circuitbreaker.filter.krpc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import kd.bos.mservice.circuitbreaker.noop.NoopCircuitbreaker;
import kd.bos.mservice.endpoint.EndPointDispatchServiceHelper;
import kd.bos.mservice.service.MServiceStartService;
import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;
import kd.bos.service.register.ServiceRegister;
import kd.bos.service.lookup.ServiceLookup;

class CircuitbreakerFilterTest {

    /** A breaker registered for this test: records the names it guards, in the order of their calls. */
    public static class RecordingCircuitbreaker extends NoopCircuitbreaker {
        /**
         * Static so the test can read the names without holding the breaker instance; the
         * copy-on-write list tolerates adds from other threads while it is read. It is never
         * cleared, so the exact match below expects no earlier guarded calls in this JVM.
         */
        static final List<String> NAMES = new CopyOnWriteArrayList<>();
        private String content;

        @Override
        public Circuitbreaker withName(String name) {
            // Entries read content:name; content is set before withName, which is why both
            // expected entries begin with KrpcService.
            NAMES.add(content + ":" + name);
            return this;
        }

        @Override
        public void setContent(String content) {
            this.content = content;
        }
    }

    @Test
    void providerCallsRunThroughTheBreakerUnderTheirRuleName() {
        System.setProperty("gov.breaker.enable", "true");
        // recording is the type this test's breaker is registered under.
        System.setProperty("circuitbreaker.type", "recording");
        new MServiceStartService().start();
        // Registers Task as the Supplier provider so the lookup below reaches it.
        ServiceRegister.registerService("task.service", "interface=java.util.function.Supplier\nclass=" + Task.class.getName());

        // The endpoint call is guarded under the generic name invoker.invoke.
        assertEquals(255, EndPointDispatchServiceHelper.invoke("127.0.0.1", "java.lang.Integer", "parseInt", "ff", 16));
        // A call through an interface is guarded as interface#method.
        assertEquals("done", ServiceLookup.lookup(Supplier.class).get());
        assertEquals(List.of("KrpcService:invoker.invoke", "KrpcService:java.util.function.Supplier#get"),
                RecordingCircuitbreaker.NAMES);
    }

    public static class Task implements Supplier<String> {
        @Override
        public String get() {
            return "done";
        }
    }
}
