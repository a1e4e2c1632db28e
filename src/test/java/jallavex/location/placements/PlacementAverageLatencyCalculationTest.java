/*
 * Tests PlacementAverageLatencyCalculation with two replicas and two clients at fixed latencies. A
 * client's delay is the sum of a leg from the client to the coordinator, the agreement latency and
 * a reply leg taken from the replicas' latencies to that client. The average weights each client's
 * delay by its request count. The tests trace these sums for one- and two-replica placements and
 * also cover no requests, missing latencies and comparison.
 */
package jallavex.location.placements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jallavex.UncheckedJallaVexException;
import jallavex.identity.LocatedNodeIdentifier;
import jallavex.identity.NodeIdentifier;
import jallavex.optimization.latencies.SystemLatencies;
import jallavex.optimization.latencies.measurement.NodeRequestCounts;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlacementAverageLatencyCalculationTest {

    static final LocatedNodeIdentifier REPLICA0 = new LocatedNodeIdentifier(0, "eu-central-1");
    static final LocatedNodeIdentifier REPLICA1 = new LocatedNodeIdentifier(1, "us-east-1");
    static final NodeIdentifier CLIENT1 = NodeIdentifier.client(1001);
    static final NodeIdentifier CLIENT2 = NodeIdentifier.client(1002);

    /**
     * Two replicas 10 ms apart; client 1 (2 requests) is 25 ms from replica 0, client 2 (1 request)
     * 40 ms. With a single-replica placement, a request takes client -> coordinator, agreement and
     * coordinator -> client.
     */
    static SystemLatencies latencies(NodeRequestCounts counts) {
        SystemLatencies latencies = new SystemLatencies(0, counts, List.of(REPLICA0, REPLICA1));
        for (NodeIdentifier source : List.of(REPLICA0, REPLICA1)) {
            for (NodeIdentifier target : List.of(REPLICA0, REPLICA1)) {
                // Every ordered pair of replicas gets a value, with 0 from a replica to itself, so
                // no replica-to-replica lookup fails during estimation.
                latencies.storeReplicaLatency(source, target, source.equals(target) ? 0 : 10);
            }
        }
        // The traces below add these stored values, e.g. 50 for client 1 at replica 0 and 70 for
        // client 1 at replica 1.
        latencies.storeReplicaClientLatency(REPLICA0, CLIENT1, 50);
        latencies.storeReplicaClientLatency(REPLICA0, CLIENT2, 65);
        latencies.storeReplicaClientLatency(REPLICA1, CLIENT1, 70);
        latencies.storeReplicaClientLatency(REPLICA1, CLIENT2, 70);
        return latencies;
    }

    static NodeRequestCounts counts() {
        NodeRequestCounts counts = new NodeRequestCounts();
        counts.countRequests(CLIENT1, 2);
        counts.countRequests(CLIENT2, 1);
        return counts;
    }

    static PlacementAverageLatencyCalculation calculation(List<LocatedNodeIdentifier> nodes, LocatedNodeIdentifier coordinator,
                                                          SystemLatencies latencies, int majority, int equality) {
        // The getters read what estimateRequestDelay computed, so it is called here; compareTo
        // estimates by itself, as the last test shows.
        PlacementAverageLatencyCalculation calculation = new PlacementAverageLatencyCalculation(REPLICA0,
                new CoordinatedPlacement(nodes, coordinator), latencies, majority, equality);
        calculation.estimateRequestDelay();
        return calculation;
    }

    @Test
    void weightsEachClientsDelayByItsRequests() {
        // 100 ms for client 1 (two requests) and 130 ms for client 2 (one request) give 110 ms.
        PlacementAverageLatencyCalculation calculation = calculation(List.of(REPLICA0), REPLICA0, latencies(counts()), 1, 1);
        // Agreement is 0 with a single replica, so client 1 takes 50 + 0 + 50 = 100, client 2
        // takes 65 + 0 + 65 = 130, and (2 * 100 + 130) / 3 = 110.
        assertEquals(0, calculation.getAgreementLatency());
        assertEquals(110, calculation.getAverageLatency());
    }

    @Test
    void quorumsPickTheirPositionsInTheSortedDelays() {
        // Step delays 10 and 10: write 10 + 10 = 20, agreement 30. Client 1: 50 + 30 + 70 = 150,
        // client 2: 65 + 30 + 70 = 165, weighted (300 + 165) / 3 = 155.
        PlacementAverageLatencyCalculation calculation = calculation(List.of(REPLICA0, REPLICA1), REPLICA0, latencies(counts()), 2, 2);
        assertEquals(30, calculation.getAgreementLatency());
        // The reply leg is 70 for both clients: with an equality quorum of 2 it is the second of
        // the sorted values, e.g. 50 and 70 for client 1.
        assertEquals(155, calculation.getAverageLatency());
    }

    @Test
    void noRequestsGiveMinusOne() {
        // With no counted requests there is nothing to weight by, so -1 is returned instead of an
        // average.
        assertEquals(-1, calculation(List.of(REPLICA0), REPLICA0, latencies(new NodeRequestCounts()), 1, 1).getAverageLatency());
    }

    @Test
    void aLatencyNeverStoredIsRefused() {
        SystemLatencies latencies = new SystemLatencies(0, counts(), List.of(REPLICA0, REPLICA1));
        // No replica latencies are stored, so the estimation called inside calculation throws.
        assertThrows(UncheckedJallaVexException.class,
                () -> calculation(List.of(REPLICA0, REPLICA1), REPLICA0, latencies, 2, 2));
    }

    @Test
    void comparesByAverageLatency() {
        PlacementAverageLatencyCalculation near = calculation(List.of(REPLICA0), REPLICA0, latencies(counts()), 1, 1);
        PlacementAverageLatencyCalculation far = calculation(List.of(REPLICA1), REPLICA1, latencies(counts()), 1, 1);
        // Replica 1 alone gives 70 + 0 + 70 = 140 for both clients, so the weighting leaves it at
        // 140.
        assertEquals(140, far.getAverageLatency());
        assertTrue(near.compareTo(far) < 0);
        assertTrue(far.compareTo(near) > 0);
        // A calculation not yet estimated is estimated when it is compared.
        assertTrue(near.compareTo(new PlacementAverageLatencyCalculation(REPLICA0,
                new CoordinatedPlacement(List.of(REPLICA1), REPLICA1), latencies(counts()), 1, 1)) < 0);
        // A null comparand is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> near.compareTo(null));
    }

}
