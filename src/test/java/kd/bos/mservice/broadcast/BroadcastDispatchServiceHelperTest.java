/*
 * Checks what broadcast results report: as the assertions read, 1 when every targeted node
 * succeeds, 0 when only some do and -1 when none does. Extra nodes come from mservice.nodes as
 * name:appIds, and appSplit narrows a pointed broadcast to nodes carrying that app id.
 */
package kd.bos.mservice.broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.mservice.service.MServiceStartService;

class BroadcastDispatchServiceHelperTest {

    private static final String INTEGER = "java.lang.Integer";

    @BeforeAll
    static void start() {
        // The local node carries app id bos; set before start so the started layer can see it.
        System.setProperty("appIds", "bos");
        new MServiceStartService().start();
    }

    @AfterEach
    void clear() {
        // Cleared after each test so extra nodes and app split don't carry into the next one.
        System.clearProperty("mservice.nodes");
        System.clearProperty("appSplit");
    }

    @Test
    void resultTellsHowManyNodesSucceeded() {
        assertEquals(1, BroadcastDispatchServiceHelper.broadcast(INTEGER, "parseInt", "1"));
        // x fails parseInt on the only node, so no node succeeds.
        assertEquals(-1, BroadcastDispatchServiceHelper.broadcast(INTEGER, "parseInt", "x"));
        System.setProperty("mservice.nodes", "node-2:fi");
        // node-2 is added beside the local node; only the local call succeeds, giving 0.
        assertEquals(0, BroadcastDispatchServiceHelper.broadcast(INTEGER, "parseInt", "1"));
        assertEquals(0, BroadcastDispatchServiceHelper.broadcastPointAppId("fi", INTEGER, "parseInt", "1"));
    }

    @Test
    void appSplitBroadcastSkipsNodesWithoutTheAppId() {
        System.setProperty("mservice.nodes", "node-2:fi;hr");
        System.setProperty("appSplit", "true");
        // With appSplit, bos is carried by the local node alone, whose call succeeds, giving 1.
        assertEquals(1, BroadcastDispatchServiceHelper.broadcastPointAppId("bos", INTEGER, "parseInt", "1"));
        // hr lives only on node-2, whose call doesn't succeed.
        assertEquals(-1, BroadcastDispatchServiceHelper.broadcastPointAppId("hr", INTEGER, "parseInt", "1"));
        // gl is carried by no node, which also yields -1.
        assertEquals(-1, BroadcastDispatchServiceHelper.broadcastPointAppId("gl", INTEGER, "parseInt", "1"));
    }
}
