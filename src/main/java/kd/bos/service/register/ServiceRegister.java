/*
 * Static front over an MServiceRegister that registers consumers and services. Both register
 * methods read the transport protocol from the service definition. They skip, with a warning, HTTP
 * definitions that the installed implementation cannot serve. Services are also recorded in
 * KRegistryInstanceCatalog before impl is called, and setImpl must run before either register
 * method.
 */
package kd.bos.service.register;

import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.common.codec.TypeDefines;
import kd.bos.mservice.discovery.KRegistryInstanceCatalog;
import kd.bos.mservice.spi.rpc.MServiceRegister;
import kd.bos.util.WebPortUtil;

public final class ServiceRegister {

  private static MServiceRegister impl;
  private static Log log = LogFactory.getLog(ServiceRegister.class);

  public static void setImpl(MServiceRegister serviceRegister) {
    // A null argument is ignored, which keeps any previously installed implementation.
    if (serviceRegister == null) {
      return;
    }
    impl = serviceRegister;
  }


  public static void registerConsumer(String serviceName, String serviceDefine) {
    String transProtocolType = TypeDefines.TransProtocolTypes
      .getTransProtocolType(serviceDefine);

      if("http".equals(transProtocolType) && !impl.supportHttp()) {
        log.warn(String.format("not register consumer for %s:%s, %s not support Http TransProtocolTypes ", serviceName, serviceDefine, impl.getClass().getName()));
        return ;
      }

    impl.registerConsumer(serviceName, serviceDefine);
  }


  public static void registerService(String serviceName, String serviceDefine) {
    String transProtocolType = TypeDefines.TransProtocolTypes
      .getTransProtocolType(serviceDefine);

    if("http".equals(transProtocolType) && !impl.supportHttp()) {
      log.warn(String.format("not register service for %s:%s, %s not support Http TransProtocolTypes ", serviceName, serviceDefine, impl.getClass().getName()));
      return ;
    }

    // The catalog entry is written before impl registers, so it is already recorded if
    // impl.registerService throws.
    KRegistryInstanceCatalog.registerService(serviceName, serviceDefine, transProtocolType);

    impl.registerService(serviceName, serviceDefine);
  }


  public static boolean isMServiceRegistryEnable() {
    // Returns false on a web node unless web and microservice run in one instance, or when
    // mservice.registry.register is exactly false; an unset property defaults to true.
    if (WebPortUtil.isWebNode() && !Instance.isWebMserviceInOne()) {
      return false;
    }
    if ("false".equals(System.getProperty("mservice.registry.register", "true"))) {
      return false;
    }
    return true;
  }
}
