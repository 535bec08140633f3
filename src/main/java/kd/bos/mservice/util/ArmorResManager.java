/*
 * Builds a localized text for a flow or degrade rule, starting with the rule's resource name
 * followed by the reason and its thresholds. A FlowRule is described by its grade as QPS-based or
 * concurrency-based. Every other rule is cast to DegradeRule and described by slow responses,
 * error ratio or error count. A null rule yields an empty string.
 */
package kd.bos.mservice.util;

import kd.bos.armor.core.slots.block.AbstractRule;
import kd.bos.armor.core.slots.block.degrade.DegradeRule;
import kd.bos.armor.core.slots.block.flow.FlowRule;
import kd.bos.bundle.BosRes;
import kd.bos.bundle.Resources;
import kd.bos.dataentity.resource.ResManager;

/**
 * @Title: ArmorResManager.java
 * @Description: armor资源管理
 */
public class ArmorResManager {

    private static final String PROJECT_NAME = "bos-mservice";

    public static String parseRule(AbstractRule rule) {
        StringBuilder strBuild = new StringBuilder();
        if (rule != null) {
            String msg;
            if (rule instanceof FlowRule) {
                FlowRule flowRule = (FlowRule)rule;
                strBuild.append(flowRule.getResource()).append(ResManager.loadKDString("请求过于频繁", "CircuitBreakerFilter_1", PROJECT_NAME, new Object[0])).append("，");
                // grade 1: QPS based limit
                if (flowRule.getGrade() == 1) {
                    // The interval is converted from milliseconds to whole seconds, e.g. 1000 ms
                    // and count 50 give the values 1 and 50.
                    msg = String.format(ResManager.loadKDString("每%1$s秒达到%2$s次请求被限制流量,有关详细信息，请与管理员联系", "CircuitBreakerFilter_2", PROJECT_NAME, new Object[0]), flowRule.getStatIntervalMs() / 1000, flowRule.getCount());
                    strBuild.append(msg);
                } else {
                    strBuild.append(BosRes.get(PROJECT_NAME, "CircuitBreakerFilter_3", "瞬间并发过高被限制流量,有关详细信息，请与管理员联系", new Object[]{}));
                }
            } else {
                // Any rule that is not a FlowRule is cast here, so another rule type would raise
                // ClassCastException.
                DegradeRule degradeRule = (DegradeRule)rule;
                int grade = degradeRule.getGrade();
                // grade 0: slow response, grade 1: exception ratio, otherwise exception count
                if (grade == 0) {
                    // Slow requests needed to trip the rule, truncated and at least 1: e.g. 5 ×
                    // 0.5 = 2.5 gives 2, and 1 × 0.3 gives 1.
                    int requests = Math.max(1, (int)(degradeRule.getMinRequestAmount() * degradeRule.getSlowRatioThreshold()));
                    msg = Resources.get(PROJECT_NAME, "CircuitBreakerFilter_4", "请求响应过慢，该请求%1$s秒内有%2$s个请求响应时间超过%3$s毫秒，达到熔断条件，服务被限制%4$s秒,有关详细信息，请与管理员联系", new Object[]{degradeRule.getStatIntervalMs() / 1000, requests, degradeRule.getCount(), degradeRule.getTimeWindow()});
                    strBuild.append(degradeRule.getResource()).append(msg.trim());
                } else if (grade == 1) {
                    // Here count is the error-ratio threshold and the time window is how long the
                    // service stays limited, in seconds.
                    msg = String.format(ResManager.loadKDString("服务异常比例高于%1$s，防止系统崩溃，服务被限制%2$s秒,有关详细信息，请与管理员联系", "CircuitBreakerFilter_5", PROJECT_NAME, new Object[0]), degradeRule.getCount(), degradeRule.getTimeWindow());
                    strBuild.append(degradeRule.getResource()).append(msg);
                } else {
                    // Here count is the error-count threshold.
                    msg = String.format(ResManager.loadKDString("服务出错次数大于%1$s，防止系统崩溃，服务被限制%2$s秒,有关详细信息，请与管理员联系", "CircuitBreakerFilter_6", PROJECT_NAME, new Object[0]), degradeRule.getCount(), degradeRule.getTimeWindow());
                    strBuild.append(degradeRule.getResource()).append(msg);
                }
            }
        }

        return strBuild.toString();
    }
}
