/*
 * Checks how ServiceLookup.getServiceAppId maps an app id to the id it is deployed under, driven
 * by the registedAppIds, app.cloud.<id>, customAppIds and customAppIds.lookup system properties,
 * and which ids hasDeployedAppId counts as deployed.
 */
package kd.bos.service.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServiceAppIdTest {

    /**
     * Clearing the properties after each test keeps one test's settings from leaking into another,
     * whatever order they run in.
     */
    @AfterEach
    void clear() {
        for (String key : new String[] {"registedAppIds", "app.cloud.ar", "customAppIds", "customAppIds.lookup"}) {
            System.clearProperty(key);
        }
    }

    @Test
    void registeredIdsResolveFromTheLastDottedSegment() {
        System.setProperty("registedAppIds", "bos,fi");
        assertEquals("fi", ServiceLookup.getServiceAppId("fi"));
        // Both bos and fi are registered and unknown is not, and the expected fi is the rightmost
        // registered segment; an unregistered id like nope comes back unchanged.
        assertEquals("fi", ServiceLookup.getServiceAppId("bos.fi.unknown"));
        assertEquals("nope", ServiceLookup.getServiceAppId("nope"));
        assertTrue(ServiceLookup.hasDeployedAppId("bos"));
    }

    @Test
    void anAppInARegisteredCloudResolvesToTheCloudTag() {
        System.setProperty("registedAppIds", "bos,cloud--fin");
        System.setProperty("app.cloud.ar", "fin");
        assertEquals("cloud--fin", ServiceLookup.getServiceAppId("ar"));
        assertTrue(ServiceLookup.hasDeployedAppId("ar"));
        assertFalse(ServiceLookup.hasDeployedAppId("hr"));
    }

    @Test
    void systemAndCustomIdsResolveWithoutRegistration() {
        ServiceLookup.addSystemAppId("sys");
        assertEquals("sys", ServiceLookup.getServiceAppId("sys"));
        assertFalse(ServiceLookup.hasDeployedAppId("sys"));

        System.setProperty("customAppIds", "custom,hr");
        // The custom list has no effect until customAppIds.lookup is true; after that, a listed id
        // maps to itself and an unlisted one to custom.
        assertEquals("zz", ServiceLookup.getServiceAppId("zz"));
        System.setProperty("customAppIds.lookup", "true");
        assertEquals("hr", ServiceLookup.getServiceAppId("hr"));
        assertEquals("custom", ServiceLookup.getServiceAppId("zz"));
    }
}
