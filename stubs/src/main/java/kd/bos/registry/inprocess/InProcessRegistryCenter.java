/*
 * Stand-in for the registry center (zookeeper): keeps the full urls registered under each
 * category path in this process and tells each subscriber of a path its new list.
 */
package kd.bos.registry.inprocess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import kd.bos.mservice.kregistrycenter.CallNotify;
import kd.bos.mservice.kregistrycenter.RegistrationInfo;
import kd.bos.mservice.kregistrycenter.spi.KRegistryCenter;

public class InProcessRegistryCenter implements KRegistryCenter {

    private final Map<String, Set<String>> providers = new ConcurrentHashMap<>();

    private final Map<String, List<CallNotify>> subscribers = new ConcurrentHashMap<>();

    @Override
    public void doSaveRegister(RegistrationInfo registrationInfo) {
        if (providers.computeIfAbsent(registrationInfo.categoryPath, path -> new CopyOnWriteArraySet<>())
                .add(registrationInfo.fullUrl)) {
            notifySubscribers(registrationInfo.categoryPath);
        }
    }

    @Override
    public void doRemoveRegister(RegistrationInfo registrationInfo) {
        if (providers.getOrDefault(registrationInfo.categoryPath, Collections.emptySet()).remove(registrationInfo.fullUrl)) {
            notifySubscribers(registrationInfo.categoryPath);
        }
    }

    @Override
    public void doAddSubscribeListener(RegistrationInfo registrationInfo, CallNotify callNotify) {
        subscribers.computeIfAbsent(registrationInfo.categoryPath, path -> new CopyOnWriteArrayList<>()).add(callNotify);
    }

    @Override
    public void doRemoveSubscribeListener(RegistrationInfo registrationInfo, CallNotify callNotify) {
        subscribers.getOrDefault(registrationInfo.categoryPath, Collections.emptyList()).remove(callNotify);
    }

    @Override
    public List<String> getProviderList(RegistrationInfo registrationInfo, String path) {
        return new ArrayList<>(providers.getOrDefault(path, Set.of()));
    }

    private void notifySubscribers(String path) {
        for (CallNotify callNotify : subscribers.getOrDefault(path, List.of())) {
            callNotify.notifyChange(path, getProviderList(null, path));
        }
    }
}
