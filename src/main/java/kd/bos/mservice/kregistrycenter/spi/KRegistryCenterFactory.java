/*
 * Returns the registry center implementation whose extension name equals the configured discovery
 * type, looked up among the registered KRegistryCenter extensions.
 */
package kd.bos.mservice.kregistrycenter.spi;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.extension.ExtensionFactory;
import kd.bos.mservice.config.MserviceAssemblyConfig;

/**
 * 获取到注册中心对象，然后根据实际情况调用不同的实现
 */
public class KRegistryCenterFactory {

    /**
     * Created once when the class loads and shared by every caller.
     */
    private static ExtensionFactory<KRegistryCenter> extensionFactory;

    static {
        extensionFactory = ExtensionFactory.getExtensionFacotry(KRegistryCenter.class);
    }

    public static KRegistryCenter getRegistryCenter() {
        String mserviceDiscoveryType = MserviceAssemblyConfig.getMserviceDiscoveryType();
        boolean existsExtension = extensionFactory.existsExtension(mserviceDiscoveryType);
        // A discovery type with no registered extension fails with a KDException naming the type.
        if (!existsExtension) {
            throw new KDException(BosErrorCode.bOS, "not exists entension type " + mserviceDiscoveryType);
        }
        return extensionFactory.getExtension(mserviceDiscoveryType);
    }
}
