/*
 * Checks the extra auto service registration that ServiceRegister triggers, read back from the
 * in-process registry as UP or null by registration name. Properties set once before all tests
 * enable it, make it synchronous and turn on app split before the layer starts. Each test then
 * changes one switch around a registerService call.
 */
package kd.bos.service.register.extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.mservice.service.MServiceStartService;
import kd.bos.registry.inprocess.InProcessExtraAutoServiceRegistration;
import kd.bos.registry.inprocess.InProcessExtraAutoServiceRegistration.Registration;
import kd.bos.service.register.ServiceRegister;

class ExtraRegistrationTest {

    private static Object status(String name) {
        // getStatus gives null for a name never registered, which the tests use to show that a
        // name was skipped.
        return InProcessExtraAutoServiceRegistration.REGISTRY.getStatus(new Registration(name));
    }

    private static void register(String name, String extra) {
        // java.lang.StringBuilder implements each interface registered here (Appendable,
        // CharSequence, and Comparable since Java 11), and the extra text is appended as further
        // properties lines.
        ServiceRegister.registerService(name + ".service", "interface=" + name + "\nclass=java.lang.StringBuilder\n" + extra);
    }

    @BeforeAll
    static void start() {
        System.setProperty("mservice.extra.registry.enable", "true");
        System.setProperty("mservice.extra.registry.syn.enable", "true");
        System.setProperty("appSplit", "true");
        new MServiceStartService().start();
    }

    @Test
    void startRegistersOneNamePerAppIdOrTheInterface() {
        assertEquals("UP", status("kd.bos.service.DispatchService"));
        register("java.lang.Appendable", "appIds=fi,hr");
        // With appIds, each id prefixes the interface name as <id>_<interface>, and the bare
        // interface name is not registered.
        assertEquals("UP", status("fi_java.lang.Appendable"));
        assertEquals("UP", status("hr_java.lang.Appendable"));
        assertNull(status("java.lang.Appendable"));
    }

    @Test
    void withAppNameRegistersTheAppNameAlone() {
        System.setProperty("mservice.extra.registry.withappname.enable", "true");
        register("java.lang.Object", "");
        System.clearProperty("mservice.extra.registry.withappname.enable");
        assertEquals("UP", status("mservice"));
        assertNull(status("java.lang.Object"));
    }

    @Test
    void registrationIsOffByDefaultAndAsynchronousUnlessSynchronous() throws InterruptedException {
        System.clearProperty("mservice.extra.registry.enable");
        register("java.lang.CharSequence", "");
        System.setProperty("mservice.extra.registry.enable", "true");
        System.clearProperty("mservice.extra.registry.syn.enable");
        register("java.lang.Comparable", "");
        System.setProperty("mservice.extra.registry.syn.enable", "true");
        // Asynchronous registration may land after registerService returns, so the status is
        // polled every 20 ms for up to 100 tries, about two seconds.
        for (int i = 0; i < 100 && status("java.lang.Comparable") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("UP", status("java.lang.Comparable"));
        assertNull(status("java.lang.CharSequence"));
    }
}
