/*
 * Stand-in for the platform's governance events: the ways a request can be terminated.
 */
package kd.bos.govern.eventdata.types;

public abstract class TerminationEvent {

    private final String name;

    TerminationEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class WebAutoTimeoutEvent extends TerminationEvent {
        private static final WebAutoTimeoutEvent INSTANCE = new WebAutoTimeoutEvent();

        private WebAutoTimeoutEvent() {
            super("WebAutoTimeout");
        }

        public static WebAutoTimeoutEvent getInstance() {
            return INSTANCE;
        }
    }

    public static class ComponentTimeoutEvent extends TerminationEvent {
        private static final ComponentTimeoutEvent INSTANCE = new ComponentTimeoutEvent();

        private ComponentTimeoutEvent() {
            super("ComponentTimeout");
        }

        public static ComponentTimeoutEvent getInstance() {
            return INSTANCE;
        }
    }

    public static class WebManualTimeoutEvent extends TerminationEvent {
        private static final WebManualTimeoutEvent INSTANCE = new WebManualTimeoutEvent();

        private WebManualTimeoutEvent() {
            super("WebManualTimeout");
        }

        public static WebManualTimeoutEvent getInstance() {
            return INSTANCE;
        }
    }
}
