/*
 * Stand-in for the platform's response headers: the extra headers the current thread's response
 * carries.
 */
package kd.bos.response;

import java.util.HashMap;
import java.util.Map;

public class ResponseHeaderManage {

    private static final ThreadLocal<Map<String, String>> HEADERS = ThreadLocal.withInitial(HashMap::new);

    public static Map<String, String> getHeaders() {
        return HEADERS.get();
    }
}
