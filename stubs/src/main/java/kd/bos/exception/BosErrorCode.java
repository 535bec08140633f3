/*
 * Stand-in for the platform's error codes that this module raises.
 */
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode bOS = new ErrorCode("bos.bOS", "%s");

    public static final ErrorCode configParseException =
            new ErrorCode("bos.configParseException", "config parse error: %s");

    public static final ErrorCode govRequestTimeout = new ErrorCode("bos.govRequestTimeout", "%s");
}
