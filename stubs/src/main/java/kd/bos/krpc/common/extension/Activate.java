/*
 * Stand-in for the RPC engine's activation mark: the side (group) a filter runs on, and its order.
 */
package kd.bos.krpc.common.extension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Activate {

    String[] group() default {};

    int order() default 0;
}
