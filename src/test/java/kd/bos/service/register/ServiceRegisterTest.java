/*
 * Registers an echo service through ServiceRegister after the MService layer has started. It
 * checks that the service reaches the rpc registry catalog and ServiceLookup only when it is not
 * declared for http, and which system properties turn the registry off.
 */
package kd.bos.service.register;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.mservice.discovery.KRegistryInstanceCatalog;
import kd.bos.mservice.service.MServiceStartService;
import kd.bos.service.lookup.ServiceLookup;

class ServiceRegisterTest {

    public interface Echo {
        String echo(String text);
    }

    public static class EchoImpl implements Echo {
        @Override
        public String echo(String text) {
            // Doubling the text makes a result of the implementation easy to tell from the input:
            // "ab" gives "abab".
            return text + text;
        }
    }

    /**
     * A properties-style service declaration whose trailing newline lets a test append one more
     * key.
     */
    private static final String ECHO = "interface=" + Echo.class.getName() + "\nclass=" + EchoImpl.class.getName()
            + "\ngroup=echo\n";

    @Test
    void registeredServiceIsProvidedAndHttpIsSkippedOnDubbo() {
        new MServiceStartService().start();
        ServiceRegister.registerService("echo.http.service", ECHO + "transProtocolType=http");
        assertFalse(KRegistryInstanceCatalog.getRegistryInstanceMap("rpc").containsKey("echo"));
        assertThrows(RuntimeException.class, () -> ServiceLookup.lookup(Echo.class));

        ServiceRegister.registerService("echo.service", ECHO);
        assertTrue(KRegistryInstanceCatalog.getRegistryInstanceMap("rpc").containsKey("echo"));
        assertEquals("abab", ServiceLookup.lookup(Echo.class).echo("ab"));
    }

    @Test
    void registryIsOffOnAWebNodeOrWhenSwitchedOff() {
        // The registry is on by default and web.node turns it off. webmserviceinone turns it back
        // on despite web.node, and mservice.registry.register=false turns it off despite both.
        assertTrue(ServiceRegister.isMServiceRegistryEnable());
        System.setProperty("web.node", "true");
        assertFalse(ServiceRegister.isMServiceRegistryEnable());
        System.setProperty("webmserviceinone", "true");
        assertTrue(ServiceRegister.isMServiceRegistryEnable());
        System.setProperty("mservice.registry.register", "false");
        assertFalse(ServiceRegister.isMServiceRegistryEnable());
    }
}
