/*
 * Stand-in for the flow-control engine's flow rule: at most count calls (grade 1) or count
 * concurrent calls (grade 0) per statistics interval.
 */
package kd.bos.armor.core.slots.block.flow;

import kd.bos.armor.core.slots.block.AbstractRule;

public class FlowRule extends AbstractRule {

    private final int grade;
    private final double count;
    private final long statIntervalMs;

    public FlowRule(String resource, int grade, double count, long statIntervalMs) {
        super(resource);
        this.grade = grade;
        this.count = count;
        this.statIntervalMs = statIntervalMs;
    }

    public int getGrade() {
        return grade;
    }

    public double getCount() {
        return count;
    }

    public long getStatIntervalMs() {
        return statIntervalMs;
    }
}
