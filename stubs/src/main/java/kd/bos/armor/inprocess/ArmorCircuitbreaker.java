/*
 * Stand-in for the flow-control engine (armor): each resource name may have a limit of calls per
 * second, the system property armor.flow.qps.<resource name>; a call past it is refused with an
 * ArmorException carrying a QPS FlowRule. Calls within the limit are forwarded as by the noop
 * breaker.
 */
package kd.bos.armor.inprocess;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.armor.core.ArmorException;
import kd.bos.armor.core.slots.block.flow.FlowRule;
import kd.bos.mservice.circuitbreaker.noop.NoopCircuitbreaker;
import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;

public class ArmorCircuitbreaker extends NoopCircuitbreaker {

    /** Per resource name: when its current one-second window began, and the calls counted in it. */
    private static final Map<String, long[]> WINDOWS = new ConcurrentHashMap<>();

    private String name;

    @Override
    public Circuitbreaker withName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public Object call(Callable task) {
        Integer limit = Integer.getInteger("armor.flow.qps." + name);
        if (limit != null) {
            long now = System.currentTimeMillis();
            long[] window = WINDOWS.compute(name, (key, last) -> last == null || now - last[0] >= 1000
                    ? new long[] {now, 1} : new long[] {last[0], last[1] + 1});
            if (window[1] > limit) {
                throw new ArmorException(new FlowRule(name, 1, limit, 1000));
            }
        }
        return super.call(task);
    }
}
