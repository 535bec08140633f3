/*
 * Wraps every provider-side krpc call in a circuit breaker named after the call target. For the
 * generic dispatch service the name joins the second and third arguments, so arguments [x, "Cls",
 * "run"] give "Cls.run". Any other interface gives interface name, "#", method name. The breaker
 * is begun before the call and closed by try-with-resources afterwards.
 */
package kd.bos.mservice.circuitbreaker.filter.krpc;

import kd.bos.krpc.common.extension.Activate;
import kd.bos.krpc.rpc.Filter;
import kd.bos.krpc.rpc.Invocation;
import kd.bos.krpc.rpc.Invoker;
import kd.bos.krpc.rpc.Result;
import kd.bos.krpc.rpc.RpcException;
import kd.bos.mservice.circuitbreaker.CircuitbreakerFactory;
import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;

/**
 * @Description: 熔断器
 */
@Activate(group = "provider", order = -8000)
public class CircuitbreakerFilter implements Filter {

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        Object[] params = invocation.getArguments();
        String interfaceName = invoker.getInterface().getName();
        String ident;
        if ("kd.bos.service.DispatchService".equals(interfaceName)) {
            // DispatchService 以第2、3个参数组成规则名
            ident = params[1] + "." + params[2];
        } else {
            ident = interfaceName + "#" + invocation.getMethodName();
        }
        try (Circuitbreaker breaker = CircuitbreakerFactory.get("KrpcService").withName(ident).begin()) {
            return (Result) breaker.call(() -> invoker.invoke(invocation));
        }
    }
}
