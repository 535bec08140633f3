/*
 * Stand-in for the RPC transport (dubbo, feign, or both as "assembly"): one node in one process.
 * Registered services are kept as the providers of their interfaces and handed to the extra
 * registration; a lookup returns a proxy whose calls run through the provider filters into the
 * provider. Other nodes are not reachable. At the end of the start the service catalog is
 * published to the registry center.
 */
package kd.bos.krpc.inprocess;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.krpc.common.extension.Activate;
import kd.bos.krpc.rpc.Filter;
import kd.bos.krpc.rpc.Invocation;
import kd.bos.krpc.rpc.Invoker;
import kd.bos.krpc.rpc.Result;
import kd.bos.krpc.rpc.RpcException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.common.codec.TypeDefines.TransProtocolTypes;
import kd.bos.mservice.config.MserviceAssemblyConfig;
import kd.bos.mservice.discovery.KRegistryInstanceTransformAdapter;
import kd.bos.mservice.discovery.KRegistryInstanceTransformAdapter.RegistryInstanceWrapper;
import kd.bos.mservice.discovery.KRegistryInstanceTransformAdapter.SourceRegistryType;
import kd.bos.mservice.kregistrycenter.RegistrationInfo;
import kd.bos.mservice.kregistrycenter.spi.KRegistryCenter;
import kd.bos.mservice.kregistrycenter.spi.KRegistryCenterFactory;
import kd.bos.mservice.spi.rpc.MServiceLookup;
import kd.bos.mservice.spi.rpc.MServiceRegister;
import kd.bos.mservice.spi.rpc.MServiceStarter;
import kd.bos.service.register.ServiceRegister;
import kd.bos.service.register.extra.ExtraRegisterStartService;
import kd.bos.util.NetAddressUtils;

public class InProcessRpc implements MServiceStarter, MServiceRegister, MServiceLookup {

    private static final Log log = LogFactory.getLog(InProcessRpc.class);

    private static final Map<Class<?>, Object> PROVIDERS = new ConcurrentHashMap<>();

    private static final Map<String, String> CONSUMERS = new ConcurrentHashMap<>();

    private static final SourceRegistryType<Map<String, String>, RegistrationInfo> COPY_PARAMS = new SourceRegistryType<>() {
        @Override
        public Map<String, String> copy(Map<String, String> params) {
            return new HashMap<>(params);
        }
    };

    private static final List<Filter> PROVIDER_FILTERS = loadProviderFilters();

    @Override
    public void start(long startTime) {
        log.info("in-process rpc " + MserviceAssemblyConfig.getMserviceRpcType() + " starting");
    }

    /**
     * Publishes the service catalog of each transport to the registry center; the catalog holds
     * only the transports the rpc type uses.
     */
    @Override
    public void endStart() {
        if (ServiceRegister.isMServiceRegistryEnable()) {
            KRegistryCenter center = KRegistryCenterFactory.getRegistryCenter();
            for (String transport : List.of(TransProtocolTypes.RPC, TransProtocolTypes.HTTP)) {
                List<RegistryInstanceWrapper<RegistrationInfo>> instances = KRegistryInstanceTransformAdapter
                        .getAdapter(transport, MserviceAssemblyConfig.getMserviceDiscoveryType(), COPY_PARAMS)
                        .getRegistryList(new HashMap<String, String>());
                for (RegistryInstanceWrapper<RegistrationInfo> instance : instances) {
                    center.doSaveRegister(instance.getInstacne());
                    log.info("published " + instance.getInstacne().fullUrl + " under " + instance.getInstacne().categoryPath);
                }
            }
        }
        log.info("in-process rpc started, providers: " + PROVIDERS.keySet() + ", consumers: " + CONSUMERS.keySet());
    }

    @Override
    public void registerConsumer(String serviceName, String serviceDefine) {
        CONSUMERS.put(serviceName, serviceDefine);
    }

    @Override
    public void registerService(String serviceName, String serviceDefine) {
        Properties define = new Properties();
        try {
            define.load(new StringReader(serviceDefine));
            Class<?> serviceInterface = Class.forName(define.getProperty("interface"));
            Object provider = Class.forName(define.getProperty("class")).getDeclaredConstructor().newInstance();
            PROVIDERS.put(serviceInterface, serviceInterface.cast(provider));
        } catch (IOException | ReflectiveOperationException | ClassCastException e) {
            throw new KDException(e, BosErrorCode.bOS, "cannot register service " + serviceName);
        }
        ExtraRegisterStartService.start(serviceName, serviceDefine);
    }

    @Override
    public boolean supportHttp() {
        return !"dubbo".equals(MserviceAssemblyConfig.getMserviceRpcType());
    }

    @Override
    public Object lookup(Class<?> service, String appId) {
        Object provider = PROVIDERS.get(service);
        return provider == null ? null : proxy(service, provider);
    }

    @Override
    public Object lookupHttp(Class<?> service, String appId, String dataCodecType) {
        return lookup(service, appId);
    }

    @Override
    public Object lookupEndpoint(Class<?> service, String ip, String port) {
        // Only the ip is compared and the port is ignored, so any port given with this node's ip
        // reaches the local provider. A real transport calls the given ip and port.
        return ip.equals(NetAddressUtils.getLocalIpAddress()) ? lookup(service, null) : null;
    }

    private static <T> Object proxy(Class<T> service, Object provider) {
        Invoker<T> last = new ServiceInvoker<>(service, invocation -> {
            try {
                // Arguments reach the provider as the same objects the caller passed, without the
                // serialization a dubbo or feign call performs. A provider that changes an
                // argument, or keeps a reference to it, therefore changes the caller's object too.
                return new Result(invocation.getMethod().invoke(provider, invocation.getArguments()), null);
            } catch (InvocationTargetException e) {
                return new Result(null, e.getTargetException());
            } catch (IllegalAccessException e) {
                throw new RpcException("cannot call " + invocation.getMethodName(), e);
            }
        });
        for (int i = PROVIDER_FILTERS.size() - 1; i >= 0; i--) {
            Filter filter = PROVIDER_FILTERS.get(i);
            Invoker<T> next = last;
            last = new ServiceInvoker<>(service, invocation -> filter.invoke(next, invocation));
        }
        Invoker<T> chain = last;
        return Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
                (proxy, method, args) -> chain.invoke(new Invocation(method, args)).recreate());
    }

    /** The Filter implementations whose @Activate group is provider, by order. */
    private static List<Filter> loadProviderFilters() {
        List<Filter> filters = new ArrayList<>();
        for (Filter filter : ServiceLoader.load(Filter.class, InProcessRpc.class.getClassLoader())) {
            Activate activate = filter.getClass().getAnnotation(Activate.class);
            if (activate != null && List.of(activate.group()).contains("provider")) {
                filters.add(filter);
            }
        }
        filters.sort(Comparator.comparingInt(filter -> filter.getClass().getAnnotation(Activate.class).order()));
        return filters;
    }

    private static class ServiceInvoker<T> implements Invoker<T> {

        private final Class<T> service;

        private final Function<Invocation, Result> call;

        ServiceInvoker(Class<T> service, Function<Invocation, Result> call) {
            this.service = service;
            this.call = call;
        }

        @Override
        public Class<T> getInterface() {
            return service;
        }

        @Override
        public Result invoke(Invocation invocation) {
            return call.apply(invocation);
        }
    }
}
