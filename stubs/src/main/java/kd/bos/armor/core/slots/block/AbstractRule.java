/*
 * Stand-in for the flow-control engine's rule: the resource it guards.
 */
package kd.bos.armor.core.slots.block;

public abstract class AbstractRule {

    private final String resource;

    protected AbstractRule(String resource) {
        this.resource = resource;
    }

    public String getResource() {
        return resource;
    }
}
