/*
 * Stand-in for the platform's trace ids: random 64-bit ids written as 16 hex digits.
 */
package kd.bos.trace.util;

import java.util.concurrent.ThreadLocalRandom;

public class TraceIdUtil {

    public static long createId() {
        return ThreadLocalRandom.current().nextLong();
    }

    public static String idToHex(long id) {
        return String.format("%016x", id);
    }

    public static String createTraceIdString() {
        return idToHex(createId());
    }
}
