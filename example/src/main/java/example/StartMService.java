/*
 * The host's part, as a short example: starts the microservice layer, prints the operation data of
 * every registered collector, and serves HTTP on server.port through the web request timeout and
 * circuit breaker filters in front of one servlet standing for the platform's request handling.
 */
package example;

import java.io.IOException;
import java.util.EnumSet;
import java.util.ServiceLoader;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import kd.bos.exception.KDException;
import kd.bos.govern.timeout.TimeoutHandleFactory;
import kd.bos.mservice.circuitbreaker.filter.web.CircuitbreakerFilter;
import kd.bos.mservice.service.MServiceStartService;
import kd.bos.mservice.timeout.AbstractTimeoutHandle;
import kd.bos.mservice.timeout.filter.WebRequestTimeoutFilter;
import kd.bos.operationcollect.CbsOperationCollectService;
import kd.bos.operationcollect.CollectInfo;
import kd.bos.util.WebPortUtil;

public class StartMService {

    public static void main(String[] args) throws Exception {
        new MServiceStartService().start();
        for (CbsOperationCollectService collector : ServiceLoader.load(CbsOperationCollectService.class)) {
            for (CollectInfo info : collector.collect()) {
                System.out.println("operation data " + info.getBusinessScene() + ": " + info.getData());
            }
        }
        serve(WebPortUtil.getServerPort()).join();
    }

    /** Serves HTTP on the port (0: any free one) until the server is stopped. */
    public static Server serve(int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(WebRequestTimeoutFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(CircuitbreakerFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.setContentType("text/plain;charset=utf-8");
                try {
                    ((AbstractTimeoutHandle) TimeoutHandleFactory.get()).handleTimeout();
                    response.getWriter().print(request.getRequestURI());
                } catch (KDException e) {
                    response.setStatus(HttpServletResponse.SC_GATEWAY_TIMEOUT);
                    response.getWriter().print(e.getMessage());
                }
            }
        }), "/*");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }
}
