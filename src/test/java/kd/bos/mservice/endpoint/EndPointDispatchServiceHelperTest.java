/*
 * Checks calls to static methods addressed to a node: the local address runs the method found by
 * class name, method name and argument count, and failures of the method, a wrong argument count
 * or a missing class reach the caller.
 */
package kd.bos.mservice.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.mservice.service.MServiceStartService;

public class EndPointDispatchServiceHelperTest {

    /**
     * Public and static so the endpoint call can find it by name; negative times throws to test
     * how failures come back.
     */
    public static String repeat(String text, int times) {
        if (times < 0) {
            throw new IllegalArgumentException("negative times");
        }
        return text.repeat(times);
    }

    @BeforeAll
    static void start() {
        // Started once so endpoint dispatch is available to every test.
        new MServiceStartService().start();
    }

    @Test
    void callsAStaticMethodOnThisNode() {
        assertEquals(255, EndPointDispatchServiceHelper.invoke("127.0.0.1", "java.lang.Integer", "parseInt", "ff", 16));
        // 20880 matches the local rpc port in the published provider URLs of the registry tests.
        assertEquals("abab", EndPointDispatchServiceHelper.invokeWithIpPort("127.0.0.1", "20880",
                EndPointDispatchServiceHelperTest.class.getName(), "repeat", "ab", 2));
    }

    @Test
    void failuresReachTheCaller() {
        String cls = EndPointDispatchServiceHelperTest.class.getName();
        // The method's own IllegalArgumentException arrives unwrapped, message intact.
        assertEquals("negative times", assertThrows(IllegalArgumentException.class,
                () -> EndPointDispatchServiceHelper.invoke("127.0.0.1", cls, "repeat", "ab", -1)).getMessage());
        // One argument for a two-parameter method is reported with the method name and the
        // argument count.
        assertTrue(assertThrows(RuntimeException.class, () -> EndPointDispatchServiceHelper.invoke("127.0.0.1", cls, "repeat", "ab"))
                .getMessage().startsWith("Not Found " + cls + "'s method: repeat with parameterLength 1"));
        // An unloadable class fails with a message naming class#method.
        assertTrue(assertThrows(RuntimeException.class, () -> EndPointDispatchServiceHelper.invoke("127.0.0.1", "no.Such", "x"))
                .getMessage().startsWith("EndPointInvoker invoke no.Such#x fail"));
    }
}
