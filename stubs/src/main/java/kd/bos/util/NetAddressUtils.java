/*
 * Stand-in for the platform's network helper: this node's ip is the system property local.ip.
 */
package kd.bos.util;

public class NetAddressUtils {

    public static String getLocalIpAddress() {
        return System.getProperty("local.ip", "127.0.0.1");
    }
}
