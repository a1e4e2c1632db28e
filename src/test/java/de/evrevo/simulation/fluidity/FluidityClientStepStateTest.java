/*
 * Tests how FluidityClientStepState turns per-actor workloads into the set of active clients, one
 * step at a time. Each actor is described by a worker count and a reuse rate, with ten requests
 * per worker. The tests compare one actor's worker identifiers across consecutive states to see
 * which clients were kept, replaced, added or removed.
 */
package de.evrevo.simulation.fluidity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evrevo.simulation.fluidity.workload.FluidityActorStepWorkload;
import de.evrevo.simulation.fluidity.workload.FluidityRequestWorkload;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FluidityClientStepStateTest {

    static FluidityActorStepWorkload actor(int actor, int workers, double reuse) {
        // Ten requests per worker, so the totals checked below are 10 times the summed workers: 4
        // + 3 workers give 70, and actor 2 alone with 5 gives 50.
        return new FluidityActorStepWorkload(actor, workers, new FluidityRequestWorkload(workers * 10), reuse);
    }

    static List<Integer> workers(FluidityClientStepState state, int actor) {
        // Picks out one actor's clients by their worker identifiers, so that two states can be
        // compared through list intersection.
        return state.getActiveClients().stream().filter(client -> client.getActorIndex() == actor)
                .map(Client::getWorkerIdentifier).collect(Collectors.toList());
    }

    static int kept(List<Integer> before, List<Integer> after) {
        // Works on a copy because retainAll changes its receiver; the size is the number of
        // identifiers present in both lists.
        List<Integer> common = new ArrayList<>(before);
        common.retainAll(after);
        return common.size();
    }

    @Test
    void reuseRateDecidesWhichClientsStay() {
        // Reuse 0 on the first step: there are no clients to discard, all are provisioned.
        FluidityClientStepState first = new FluidityClientStepState().simulateStep(0, List.of(actor(1, 4, 0), actor(2, 3, 1)));
        assertEquals(4, workers(first, 1).size());
        assertEquals(70, first.getNodeRequestCounts().getTotalCount());

        // Reuse 0 replaces every client; reuse 1 keeps all and adds the difference.
        FluidityClientStepState second = first.simulateStep(1, List.of(actor(1, 4, 0), actor(2, 5, 1)));
        assertEquals(0, kept(workers(first, 1), workers(second, 1)));
        assertEquals(4, workers(second, 1).size());
        assertEquals(3, kept(workers(first, 2), workers(second, 2)));
        assertEquals(5, workers(second, 2).size());

        // A fraction keeps the rounded share: 0.6 of 5 keeps 3 and replaces 2. Scaling in removes,
        // and the step before stays as it was.
        String secondState = second.toString();
        FluidityClientStepState third = second.simulateStep(2, List.of(actor(1, 2, 1), actor(2, 5, 0.6)));
        assertEquals(2, workers(third, 1).size());
        // Scaling in from 4 to 2 with reuse 1 keeps two of the old workers rather than creating
        // new ones.
        assertTrue(workers(second, 1).containsAll(workers(third, 1)));
        assertEquals(3, kept(workers(second, 2), workers(third, 2)));
        assertEquals(5, workers(third, 2).size());
        assertEquals(secondState, second.toString());

        // An actor that drops out loses its clients.
        FluidityClientStepState fourth = third.simulateStep(3, List.of(actor(2, 5, 1)));
        assertEquals(List.of(), workers(fourth, 1));
        // Actor 2 with reuse 1 and an unchanged count of 5 keeps exactly the same workers, in the
        // same order.
        assertEquals(workers(third, 2), workers(fourth, 2));
        assertEquals(50, fourth.getNodeRequestCounts().getTotalCount());
    }

    @Test
    void stepsMustFollowEachOther() {
        FluidityClientStepState first = new FluidityClientStepState().simulateStep(0, List.of(actor(1, 1, 1)));
        // Step 2 cannot follow step 0; a reuse of 1.5 is refused even at step 1, which is the
        // correct next step, so the rate is checked as well.
        assertThrows(IllegalArgumentException.class, () -> first.simulateStep(2, List.of(actor(1, 1, 1))));
        assertThrows(IllegalArgumentException.class, () -> first.simulateStep(1, List.of(actor(1, 1, 1.5))));
    }

}
