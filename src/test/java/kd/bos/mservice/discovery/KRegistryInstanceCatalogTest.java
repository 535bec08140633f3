/*
 * Checks how service definitions become registry instances, grouped by group for each transport:
 * one instance for each listed app id, with star expanding to this node's app ids and cloud tags;
 * a definition registered under http enters neither map, and an unloadable interface is rejected.
 * The app-split node, with app ids bos and ar, ar in cloud fin and fi in group finance, is set up
 * once before all tests.
 */
package kd.bos.mservice.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;

class KRegistryInstanceCatalogTest {

    /**
     * Properties text shared by the definitions; each test appends group and appIds.
     */
    private static final String DISPATCH = "interface=kd.bos.service.DispatchService\nclass=kd.bos.service.DispatchServiceImpl\n";

    @BeforeAll
    static void appSplitInstance() {
        System.setProperty("appSplit", "true");
        System.setProperty("appIds", "bos,ar");
        System.setProperty("app.cloud.ar", "fin");
        System.setProperty("app.group.fi", "finance");
    }

    /** registry app name to app group, of the rpc instances in a group */
    private static Map<String, String> instances(String group) {
        Map<String, String> names = new TreeMap<>();
        Set<KRegistryInstance> set = KRegistryInstanceCatalog.getRegistryInstanceMap("rpc").get(group);
        // String.valueOf turns a missing app group into the text null.
        set.forEach(i -> names.put(i.getRegistryAppName(), String.valueOf(i.getAppGroup())));
        return names;
    }

    @Test
    void appIdsOfTheDefinitionGiveOneInstanceEach() {
        KRegistryInstanceCatalog.registerService("fi.service", DISPATCH + "group=fi\nappIds=fi,hr", "rpc");
        // Registering the same definition twice adds nothing new: the group still holds two
        // instances.
        KRegistryInstanceCatalog.registerService("fi.service", DISPATCH + "group=fi\nappIds=fi,hr", "rpc");
        assertEquals(2, KRegistryInstanceCatalog.getRegistryInstanceMap("rpc").get("fi").size());
        // fi has a configured group, hr has none.
        assertEquals(Map.of("fi_kd.bos.service.DispatchService", "finance", "hr_kd.bos.service.DispatchService", "null"),
                instances("fi"));
    }

    @Test
    void starTakesTheInstanceAppIdsAndCloudTags() {
        // With star, bos gives its own instance while ar is represented by its cloud, as
        // cloud--fin.
        KRegistryInstanceCatalog.registerService("all.service", DISPATCH + "group=all\nappIds=*", "rpc");
        assertEquals(Set.of("bos_kd.bos.service.DispatchService", "cloud--fin_kd.bos.service.DispatchService"),
                instances("all").keySet());
    }

    @Test
    void httpOnlyDefinitionsAreNotCatalogedOnDubbo() {
        // Registered under http, the definition lands in neither the http map nor the rpc map.
        KRegistryInstanceCatalog.registerService("web.service", DISPATCH + "group=web", "http");
        assertTrue(KRegistryInstanceCatalog.getRegistryInstanceMap("http").isEmpty());
        assertFalse(KRegistryInstanceCatalog.getRegistryInstanceMap("rpc").containsKey("web"));
    }

    @Test
    void anUnloadableInterfaceIsRejected() {
        // no.Such can't be loaded, so registration throws a KDException.
        assertThrows(KDException.class, () -> KRegistryInstanceCatalog.registerService("x.service", "interface=no.Such\nclass=no.SuchImpl", "rpc"));
    }
}
