/*
 * Stand-in for an extra registry beside the registry center: the names registered in this process,
 * each with its status. On unless the system property mservice.extra.registry.inprocess.enable is
 * false; ExtraRegisterStartService starts it when mservice.extra.registry.enable is true.
 */
package kd.bos.registry.inprocess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.register.extra.AbstractExtraAutoServiceRegistration;
import kd.bos.service.register.extra.ExtraServiceRegistry;
import kd.bos.service.register.extra.ServiceRegistration;

public class InProcessExtraAutoServiceRegistration
        extends AbstractExtraAutoServiceRegistration<InProcessExtraAutoServiceRegistration.Registration> {

    private static final Log log = LogFactory.getLog(InProcessExtraAutoServiceRegistration.class);

    public static final Registry REGISTRY = new Registry();

    @Override
    protected ExtraServiceRegistry<Registration> getMultiServiceRegistry() {
        return REGISTRY;
    }

    @Override
    protected Registration getMultiRegistration(String serviceId) {
        return new Registration(serviceId);
    }

    @Override
    protected boolean isEnabled() {
        return Boolean.parseBoolean(System.getProperty("mservice.extra.registry.inprocess.enable", "true"));
    }

    public static class Registration implements ServiceRegistration {

        private final String serviceId;

        public Registration(String serviceId) {
            this.serviceId = serviceId;
        }
    }

    /** Each registered name with its status, UP once registered. */
    public static class Registry implements ExtraServiceRegistry<Registration> {

        private final Map<String, String> statuses = new ConcurrentHashMap<>();

        @Override
        public void register(Registration registration) {
            statuses.put(registration.serviceId, "UP");
            log.info("extra registry: " + registration.serviceId + " UP");
        }

        @Override
        public void deregister(Registration registration) {
            statuses.remove(registration.serviceId);
        }

        @Override
        public void close() {
            statuses.clear();
        }

        @Override
        public void setStatus(Registration registration, String status) {
            statuses.replace(registration.serviceId, status);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getStatus(Registration registration) {
            return (T) statuses.get(registration.serviceId);
        }
    }
}
