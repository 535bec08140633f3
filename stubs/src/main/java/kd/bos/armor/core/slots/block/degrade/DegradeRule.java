/*
 * Stand-in for the flow-control engine's degrade rule: the resource is cut off for timeWindow
 * seconds on slow responses (grade 0), an exception ratio (grade 1) or an exception count.
 */
package kd.bos.armor.core.slots.block.degrade;

import kd.bos.armor.core.slots.block.AbstractRule;

public class DegradeRule extends AbstractRule {

    private final int grade;
    private final double count;
    private final int timeWindow;
    private final int minRequestAmount;
    private final double slowRatioThreshold;
    private final int statIntervalMs;

    public DegradeRule(String resource, int grade, double count, int timeWindow, int minRequestAmount,
            double slowRatioThreshold, int statIntervalMs) {
        super(resource);
        this.grade = grade;
        this.count = count;
        this.timeWindow = timeWindow;
        this.minRequestAmount = minRequestAmount;
        this.slowRatioThreshold = slowRatioThreshold;
        this.statIntervalMs = statIntervalMs;
    }

    public int getGrade() {
        return grade;
    }

    public double getCount() {
        return count;
    }

    public int getTimeWindow() {
        return timeWindow;
    }

    public int getMinRequestAmount() {
        return minRequestAmount;
    }

    public double getSlowRatioThreshold() {
        return slowRatioThreshold;
    }

    public int getStatIntervalMs() {
        return statIntervalMs;
    }
}
