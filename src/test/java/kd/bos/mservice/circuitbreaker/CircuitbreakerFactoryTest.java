/*
 * Checks the breaker factory: with breaking disabled it hands out a no-op breaker that runs tasks
 * directly, passing their results and failures through, and with breaking enabled but an unknown
 * breaker type it still falls back to the no-op breaker.
 */
package kd.bos.mservice.circuitbreaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.mservice.circuitbreaker.noop.NoopCircuitbreaker;
import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;

class CircuitbreakerFactoryTest {

    @AfterEach
    void clear() {
        // Both properties are cleared so the disabled default holds for the next test.
        System.clearProperty("gov.breaker.enable");
        System.clearProperty(CircuitbreakerFactory.CIRCUITBREAKERTYPE);
    }

    @Test
    void disabledBreakerForwardsTheTaskAndItsFailure() {
        // No gov.breaker.enable is set in this test, so the factory takes the disabled path.
        Circuitbreaker breaker = CircuitbreakerFactory.get("KrpcService").withName("a.b").begin();
        assertInstanceOf(NoopCircuitbreaker.class, breaker);
        assertEquals("done", breaker.call(() -> "done"));
        IllegalStateException failure = new IllegalStateException("boom");
        // An unchecked exception from the task comes back as the very same object.
        assertSame(failure, assertThrows(IllegalStateException.class, () -> breaker.call(() -> {
            throw failure;
        })));
        IOException checked = new IOException("io");
        // A checked exception is wrapped in a KDException whose cause is the original.
        assertSame(checked, assertThrows(KDException.class, () -> breaker.call(() -> {
            throw checked;
        })).getCause());
    }

    @Test
    void enabledBreakerOfAnUnknownTypeFallsBackToNoop() {
        System.setProperty("gov.breaker.enable", "true");
        System.setProperty(CircuitbreakerFactory.CIRCUITBREAKERTYPE, "unknown");
        assertInstanceOf(NoopCircuitbreaker.class, CircuitbreakerFactory.get("WebRequest"));
        // The overload with tenant and app id follows the same fallback.
        assertInstanceOf(NoopCircuitbreaker.class, CircuitbreakerFactory.get("WebRequest", "tenant", "bos"));
    }
}
