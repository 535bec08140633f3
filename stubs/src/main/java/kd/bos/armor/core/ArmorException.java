/*
 * Stand-in for the flow-control engine's block exception: a call refused by a rule.
 */
package kd.bos.armor.core;

import kd.bos.armor.core.slots.block.AbstractRule;

public class ArmorException extends RuntimeException {

    private final AbstractRule rule;

    public ArmorException(AbstractRule rule) {
        super("blocked by rule of " + rule.getResource());
        this.rule = rule;
    }

    public AbstractRule getRule() {
        return rule;
    }
}
