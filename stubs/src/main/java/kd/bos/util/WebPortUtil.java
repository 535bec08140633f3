/*
 * Stand-in for the platform's web node helper: web.node marks a web node, server.port its port.
 */
package kd.bos.util;

public class WebPortUtil {

    public static boolean isWebNode() {
        return Boolean.getBoolean("web.node");
    }

    public static int getServerPort() {
        return Integer.getInteger("server.port", 8080);
    }

    public static String getWebPort(int port) {
        return String.valueOf(port);
    }
}
