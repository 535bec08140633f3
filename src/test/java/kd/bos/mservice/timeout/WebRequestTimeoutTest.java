/*
 * Exercises request-timeout handling over HTTP against a Jetty server whose global timeout is
 * zero, and directly on the automatic and manual TimeoutHandle implementations. Both paths rely on
 * the RequestTimeoutContext bound to the current thread: start binds one, close unbinds it, and
 * the remainder and manual checks read it. The server reads its timeout properties when it starts,
 * and the custom URI list is changed later through ConfigurationUtil.publish.
 */
package kd.bos.mservice.timeout;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;

import example.StartMService;
import kd.bos.context.RequestTimeoutContext;
import kd.bos.exception.KDException;
import kd.bos.util.ConfigurationUtil;

class WebRequestTimeoutTest {

    @Test
    void requestsPastTheTimeoutAnswerTheMessageUnlessTheirUriIsCustom() throws Exception {
        // A zero timeout means every request not on the custom list has already run out of time.
        System.setProperty("web.request.timeout.time", "0");
        System.setProperty("web.request.custom.timeout.time", "60000");
        System.setProperty("web.request.custom.timeout.uri", "/slow");
        // Port 0 lets the system pick a free port, and the next line reads the port actually
        // bound.
        Server server = StartMService.serve(0);
        String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpClient client = HttpClient.newHttpClient();
        try {
            assertEquals("/slow", client.send(HttpRequest.newBuilder(URI.create(base + "/slow")).build(),
                    HttpResponse.BodyHandlers.ofString()).body(), "a custom URI set before the start");
            // The entry after the comma and space is expected to match, and the invokeAction.do
            // request with appId=fi, f=bill and ac=save is expected to count as
            // /ierp/fi/bill/save.
            ConfigurationUtil.publish("web.request.custom.timeout.uri", "/slow, /ierp/fi/bill/save");
            for (String path : new String[] {"/slow", "/fast", "/ierp/invokeAction.do?appId=fi&f=bill&ac=save"}) {
                HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
                        HttpResponse.BodyHandlers.ofString());
                if (path.equals("/fast")) {
                    assertEquals(504, response.statusCode());
                    assertTrue(response.body().startsWith("请求WebRequest超时：超时时间0秒"), response.body());
                } else {
                    // A covered request answers with its path minus any query, so the
                    // invokeAction.do request expects /ierp/invokeAction.do.
                    assertEquals(path.substring(0, path.indexOf('?') < 0 ? path.length() : path.indexOf('?')), response.body());
                }
            }
        } finally {
            server.stop();
        }
    }

    @Test
    void remainderIsInSecondsAndCloseClearsTheContext() {
        AutomaticTimeoutHandleImpl handle = new AutomaticTimeoutHandleImpl();
        handle.start(new RequestTimeoutContext("Component", "/c", 4900));
        // A 4900 ms timeout is expected as 4 whole seconds and an 800 ms one below as 1, so less
        // than a second left is not reported as 0.
        assertEquals(4, handle.getRemainderTime());
        handle.close();
        assertNull(RequestTimeoutContext.get());
        assertEquals(Integer.MAX_VALUE, handle.getRemainderTime());

        handle.start(new RequestTimeoutContext("Component", "/c", 800));
        assertEquals(1, handle.getRemainderTime());
        handle.doTimeoutMarker(true);
        assertEquals(Integer.MAX_VALUE, handle.getRemainderTime());
        handle.close();

        RequestTimeoutContext outer = new RequestTimeoutContext("WebRequest", "/outer", 60000);
        handle.start(outer);
        handle.start(new RequestTimeoutContext("Component", "/inner", 0));
        assertSame(outer, RequestTimeoutContext.get(), "a nested start keeps the outer context");
        handle.close();
    }

    @Test
    void manualHandleThrowsOnceTerminatedByHand() {
        ManualTimeoutHandleImpl handle = new ManualTimeoutHandleImpl();
        RequestTimeoutContext context = new RequestTimeoutContext("WebRequest", "/m", 0);
        handle.start(context);
        // With a timeout of 0 the manual handle still does not throw; only the manual-termination
        // flag on the bound context makes it throw.
        assertDoesNotThrow(handle::handleTimeout);
        context.setTimeoutByManually(true);
        assertTrue(assertThrows(KDException.class, handle::handleTimeout).getMessage().startsWith("请求已被手动终止"));
        handle.close();
    }
}
