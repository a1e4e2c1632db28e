/*
 * Checks that ReplicaTransition equality and hash depend on the two numbers in order and not on
 * the callback.
 */
package jallavex.transition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import jallavex.optimization.action.group.ReplicaTransitionCallback;

import org.junit.jupiter.api.Test;

class ReplicaTransitionTest {

    @Test
    void equalityIgnoresTheCallback() {
        ReplicaTransition first = new ReplicaTransition(1, 2, null);
        ReplicaTransition second = new ReplicaTransition(1, 2, new ReplicaTransitionCallback() { });
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        // The hash is pinned to a fixed number, so any change to the hash formula fails here.
        assertEquals(23312, first.hashCode());
        // Swapping the two numbers gives an unequal transition, so the order matters.
        assertNotEquals(first, new ReplicaTransition(2, 1, null));
    }

}
