/*
 * Callback given a URL and its new address list, registered through
 * KRegistryCenter.doAddSubscribeListener.
 */
package kd.bos.mservice.kregistrycenter;

import java.util.List;

public interface CallNotify {

	void notifyChange(String url, List<String> newAddrs);
}
