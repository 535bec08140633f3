/*
 * Service-loader type of extra registrations; ExtraRegisterStartService starts the implementations
 * that extend AbstractExtraAutoServiceRegistration with an interface-to-app-ids map.
 */
package kd.bos.service.register.extra.spi;

import java.util.Map;
import java.util.Set;

public interface ExtraAutoServiceRegistration {

    void start(Map<String, Set<String>> interfaceAppIds);
}
