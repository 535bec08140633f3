/*
 * Servlet filter that runs each web request inside a circuit breaker keyed by tenant, target app
 * and request path. For invokeAction URLs it first swaps the path for the real action address
 * parsed from the URL and parameters. It stores the second parsed value in InnerThreadTruck under
 * batchInvokeAction for code further down the chain. The finally block removes that entry so it
 * cannot carry over into the next request handled on the thread.
 */
package kd.bos.mservice.circuitbreaker.filter.web;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import kd.bos.armor.core.ArmorException;
import kd.bos.mservice.circuitbreaker.CircuitbreakerFactory;
import kd.bos.mservice.sdk.thread.InnerThreadTruck;
import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;
import kd.bos.mservice.util.ArmorExceptionHandler;
import kd.bos.mservice.util.ParsingUrlUtil;
import kd.bos.util.RevProxyUtil;

/**
 * @Description: 熔断器
 */
public class CircuitbreakerFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {}

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String requestURI = httpRequest.getRequestURI();

        // 请求头没有cqappid时默认为bos
        String destAppId = httpRequest.getHeader("cqappid");
        destAppId = destAppId != null ? destAppId : "bos";
        // Any parse failure is ignored and the breaker is then named after the raw request URI.
        try {
            // 解析invokeAction请求的实际地址
            if (requestURI.contains("batchInvokeAction") || requestURI.contains("invokeAction")) {
                Map<String, String[]> paramMap = httpRequest.getParameterMap();
                List<String> list = ParsingUrlUtil.parseBatchInvokeAction(requestURI, paramMap);
                InnerThreadTruck.put("batchInvokeAction", list.get(1));
                requestURI = list.get(0);
            }
        } catch (Exception e) {}

        try (Circuitbreaker breaker = CircuitbreakerFactory
                .get("WebRequest", RevProxyUtil.getTenantId(httpRequest), destAppId)
                .withName(requestURI).begin()) {
            // 调用熔断内容
            breaker.call(() -> {
                chain.doFilter(request, response);
                return null;
            });
        } catch (ArmorException e) {
            ArmorExceptionHandler.responseException(e, response);
        } finally {
            InnerThreadTruck.remove("batchInvokeAction");
        }
    }

    @Override
    public void destroy() {}

}
