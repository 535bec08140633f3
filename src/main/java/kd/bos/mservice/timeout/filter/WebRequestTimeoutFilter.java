/*
 * Servlet filter that runs each HTTP request inside a TimeoutHandle taken from
 * TimeoutHandleFactory. The timeout in milliseconds defaults to web.request.timeout.time. Paths
 * listed in the comma-separated web.request.custom.timeout.uri setting use
 * web.request.custom.timeout.time instead. Both settings are loaded once at class initialization
 * and reloaded by change listeners. The handle is started before the chain runs and closed by
 * try-with-resources afterwards, even when the chain throws.
 */
package kd.bos.mservice.timeout.filter;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import kd.bos.context.RequestTimeoutContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.govern.timeout.TimeoutHandle;
import kd.bos.govern.timeout.TimeoutHandleFactory;
import kd.bos.mservice.util.ParsingUrlUtil;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.StringUtils;

/**
 * @Title: WebRequestTimeoutFilter
 * @Description: Web过滤超时
 */
public class WebRequestTimeoutFilter implements Filter {

    /**
     * Milliseconds; read once at the start of each doFilter.
     */
    private static int webRequestTimeout;

    /**
     * Listeners replace the whole set rather than changing it in place.
     */
    private static Set<String> webRequestCustomUriSet=new CopyOnWriteArraySet<>();

    static {
        try {
            //default 5 min
            webRequestTimeout = ConfigurationUtil.getInteger("web.request.timeout.time", 300000);
            webRequestCustomUriSet = parseURIs(ConfigurationUtil.getString("web.request.custom.timeout.uri"));
            ConfigurationUtil.observeChange("web.request.timeout.time", new ConfigurationChangeListener() {
                @Override
                public void onChange(Object key, Object newValue) {
                    // Re-reads the value from JVM system properties, with the same 300000
                    // fallback.
                    webRequestTimeout = Integer.getInteger("web.request.timeout.time", 300000);
                }
            });
            ConfigurationUtil.observeChange("web.request.custom.timeout.uri", new ConfigurationChangeListener() {
                @Override
                public void onChange(Object key, Object newValue) {
                    // A missing or empty property yields an empty set, which turns off custom
                    // matching.
                    webRequestCustomUriSet = parseURIs(System.getProperty("web.request.custom.timeout.uri"));
                }
            });

        } catch (Exception e) {
            // Rethrowing from the static block makes class initialization fail.
            throw new KDException(BosErrorCode.govRequestTimeout, "WebRequestTimeoutFilter get webRequestTimeout config error ", e);
        }

    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        final HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
        // Strips the context path, so "/app/form/x.do" under context "/app" becomes "/form/x.do",
        // the form stored in the custom set.
        String requestURI = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
        int timeout=webRequestTimeout;
        // With no custom URIs configured, the URI rewrite and parameter parsing are skipped
        // entirely.
        if(!webRequestCustomUriSet.isEmpty()) {
            //处理invokeAction.do、batchInvokeAction 这2种类型请求拿出真正的访问路径，以方便匹配
            if (requestURI.contains("batchInvokeAction") || requestURI.contains("invokeAction")) {
                Map<String, String[]> paramMap = httpRequest.getParameterMap();
                // Element 0 is the rebuilt path such as "/form/appId/formId/action", or the
                // unchanged URI when the parameters cannot be used.
                List<String> list = ParsingUrlUtil.parseBatchInvokeAction(requestURI, paramMap);
                //获取需要匹配的真正请求路径
                requestURI=list.get(0);
            }
            if (webRequestCustomUriSet.contains(requestURI)) {
                // Read from system properties on every matching request, defaulting to 1800000 ms.
                timeout = Integer.getInteger("web.request.custom.timeout.time", 1800000);
            }
        }


        TimeoutHandle timeoutHandle = TimeoutHandleFactory.get();
        // Closing the handle clears the thread's timeout context after the chain finishes or
        // throws.
        try (timeoutHandle;) {
            // The context gets the full request URI, including the context path, not the rewritten
            // one; the app id comes from the cqappid header.
            timeoutHandle.start(new RequestTimeoutContext("WebRequest", httpRequest.getRequestURI(), timeout).setAppId(httpRequest.getHeader("cqappid")));
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * Null or empty input gives an empty set. Entries are trimmed and duplicates collapse, so "a,
     * b,a" gives {"a","b"}.
     */
    private static Set<String> parseURIs(String uriString) {
        Set<String> uriSet = new CopyOnWriteArraySet<>();
        if (StringUtils.isEmpty(uriString)) {
            return uriSet;
        }
        final String[] uris = uriString.split(",");
        for (String uri : uris) {
            uriSet.add(uri.trim());
        }
        return uriSet;
    }
}
