/*
 * Runs the example HTTP server with breaking enabled and flow limits of 1 QPS on /limited and 0
 * QPS on the fi bill save action, then checks the answer to blocked requests, the wording of rule
 * explanations and how invokeAction URLs map to resource names. Properties are set before the
 * server starts, and it is stopped after all tests.
 */
package kd.bos.mservice.circuitbreaker.filter.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.StartMService;
import kd.bos.armor.core.slots.block.degrade.DegradeRule;
import kd.bos.armor.core.slots.block.flow.FlowRule;
import kd.bos.mservice.util.ArmorResManager;
import kd.bos.mservice.util.ParsingUrlUtil;

class WebCircuitbreakerTest {

    private static Server server;

    @BeforeAll
    static void serve() throws Exception {
        System.setProperty("gov.breaker.enable", "true");
        // Read as a per-resource QPS limit; 1 lets the first /limited request in a second pass and
        // blocks the next.
        System.setProperty("armor.flow.qps./limited", "1");
        // 0 blocks every request to the bill save resource, as the invokeAction request below
        // shows.
        System.setProperty("armor.flow.qps./ierp/form/fi/bill/save", "0");
        // Port 0 lets the server take any free port, which get reads back.
        server = StartMService.serve(0);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static HttpResponse<String> get(String path) throws Exception {
        // The bound port is only known after start, from the first connector.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void requestsPastTheLimitAnswerTheShowMessage() throws Exception {
        // The first request passes and the servlet echoes its path.
        assertEquals("/limited", get("/limited").body());
        // A second request within the same second exceeds the limit of 1.
        HttpResponse<String> blocked = get("/limited");
        // A blocked answer is a JSON action list carrying a showMessage action whose detail says
        // the system is busy and the request is limited.
        assertTrue(blocked.body().matches("\\[\\{\"p\":\\[\\{.*\"detail\":\"系统繁忙，请求被暂时限流.*\"a\":\"showMessage\"}]"), blocked.body());
        // Blocked answers must not be cached.
        assertEquals("max-age=0", blocked.headers().firstValue("Cache-Control").orElse(null));

        // appId fi, f bill and ac save map to resource /ierp/form/fi/bill/save, whose limit of 0
        // blocks it.
        assertTrue(get("/ierp/form/invokeAction.do?appId=fi&f=bill&ac=save").body().contains("showMessage"));
        // The audit action maps to a resource with no rule, so it passes and the bare path is
        // echoed.
        assertEquals("/ierp/form/invokeAction.do", get("/ierp/form/invokeAction.do?appId=fi&f=bill&ac=audit").body());
    }

    @Test
    void rulesAreExplained() {
        String tail = ",有关详细信息，请与管理员联系";
        // With 1 as second argument the rule reads as a rate: count 5 over 2000 ms becomes 5.0
        // requests every 2 seconds.
        assertEquals("/r请求过于频繁，每2秒达到5.0次请求被限制流量" + tail, ArmorResManager.parseRule(new FlowRule("/r", 1, 5, 2000)));
        // With 0 the same count reads as too much concurrency at once.
        assertEquals("/r请求过于频繁，瞬间并发过高被限制流量" + tail, ArmorResManager.parseRule(new FlowRule("/r", 0, 5, 1000)));
        // Second argument 0 reads as slow responses: over 500.0 ms, 10000 ms shown as 10 seconds,
        // 3 requests as 0.3 of 10, blocked 30 seconds.
        assertEquals("/r请求响应过慢，该请求10秒内有3个请求响应时间超过500.0毫秒，达到熔断条件，服务被限制30秒" + tail,
                ArmorResManager.parseRule(new DegradeRule("/r", 0, 500, 30, 10, 0.3, 10000)));
        // Second argument 1 reads the count 0.5 as an exception ratio.
        assertEquals("/r服务异常比例高于0.5，防止系统崩溃，服务被限制30秒" + tail,
                ArmorResManager.parseRule(new DegradeRule("/r", 1, 0.5, 30, 10, 0, 1000)));
        // Second argument 2 reads the count 5 as a number of errors.
        assertEquals("/r服务出错次数大于5.0，防止系统崩溃，服务被限制30秒" + tail,
                ArmorResManager.parseRule(new DegradeRule("/r", 2, 5, 30, 10, 0, 1000)));
    }

    @Test
    void invokeActionUrlsFallBackToThemselves() {
        Map<String, String[]> params = Map.of("appId", new String[] {"fi"}, "f", new String[] {"bill"}, "ac", new String[] {"save"});
        // With appId, f and ac all present, the resource is the URL's directory plus fi/bill/save,
        // paired with the dotted name fi.bill.save.
        assertEquals(List.of("/x/fi/bill/save", "fi.bill.save"), ParsingUrlUtil.parseBatchInvokeAction("/x/batchInvokeAction.do", params));
        List<String> fallback = List.of("/x/invokeAction.do", "batchInvokeAction");
        // With f or ac missing, the URL is its own resource, paired with batchInvokeAction.
        assertEquals(fallback, ParsingUrlUtil.parseBatchInvokeAction("/x/invokeAction.do", Map.of("appId", new String[] {"fi"})));
        // An empty value array counts as missing.
        assertEquals(fallback, ParsingUrlUtil.parseBatchInvokeAction("/x/invokeAction.do",
                Map.of("appId", new String[] {"fi"}, "f", new String[0], "ac", new String[] {"save"})));
        // An ac holding braces also falls back.
        assertEquals(fallback, ParsingUrlUtil.parseBatchInvokeAction("/x/invokeAction.do",
                Map.of("appId", new String[] {"fi"}, "f", new String[] {"bill"}, "ac", new String[] {"{a:b}"})));
    }
}
