/*
 * Checks ServiceLookup's guards around the start of the RPC layer. With no implementation set,
 * each lookup throws an Error, and while a start is in progress the message names its start time.
 * Once MServiceStartService has started, lookups return providers and reject unknown interfaces,
 * app ids and endpoints with RuntimeException messages.
 */
package kd.bos.service.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.mservice.service.MServiceStartService;
import kd.bos.service.DispatchService;

class ServiceLookupTest {

    @Test
    void lookupsFailWithAnErrorUntilTheLayerHasStarted() {
        // Resetting both pieces of static state makes the not-implemented message the expected one
        // rather than the starting one.
        ServiceLookup.setImpl(null);
        ServiceLookup.endStartRpcService();
        assertEquals("ServiceLookup not implemented .",
                assertThrows(Error.class, () -> ServiceLookup.lookup(DispatchService.class)).getMessage());
        assertEquals("lookupEndpoint not implemented .",
                assertThrows(Error.class, () -> ServiceLookup.lookupEndpoint(DispatchService.class, "127.0.0.1", null)).getMessage());

        long start = 1_700_000_000_000L;
        ServiceLookup.beginStartRpcService(start);
        // SimpleDateFormat uses the default time zone, which is the zone the message is expected
        // in, so the comparison holds in any zone.
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start));
        assertEquals("RpcService service is starting , start at: " + at,
                assertThrows(Error.class, () -> ServiceLookup.lookupHttp(DispatchService.class, "bos", "json")).getMessage());
        assertThrows(UnsupportedOperationException.class, () -> ServiceLookup.lookup("kd.bos.service.DispatchService"));
    }

    @Test
    void startedLookupsFindProvidersAndRejectTheRest() {
        // Starting here sets the lookup up again even if the other test ran first and set the
        // implementation to null.
        new MServiceStartService().start();
        assertNotNull(ServiceLookup.lookup(DispatchService.class, "bos"));
        assertNotNull(ServiceLookup.lookupHttp(DispatchService.class, "bos", "json"));
        assertNotNull(ServiceLookup.lookupEndpoint(DispatchService.class, "127.0.0.1", null));

        assertTrue(assertThrows(RuntimeException.class, () -> ServiceLookup.lookup(Runnable.class, "fi"))
                .getMessage().endsWith("and appId 'fi' not found."));
        assertEquals("lookupEndpoint ip can not be empty", assertThrows(RuntimeException.class,
                () -> ServiceLookup.lookupEndpoint(DispatchService.class, "", null)).getMessage());
        assertTrue(assertThrows(RuntimeException.class, () -> ServiceLookup.lookupEndpoint(DispatchService.class, "node-2", "20880"))
                .getMessage().endsWith("and ip 'node-2' not found."));
    }
}
