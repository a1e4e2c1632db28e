/*
 * Holds one simulation step's randomized latencies as seen from the simulating node, and links
 * each step to the state it was derived from. simulateStep builds a SystemLatencies from the
 * client state's request counts and the given replicas. It fills that structure with randomized
 * server-server and server-client latencies taken from a Latencies table. It then derives three
 * views from it: self to replicas, self to clients, and each client to every replica. These are
 * bundled into a ReplicaLatencies. Each call returns a new state pointing back to the receiver,
 * whose fields are final and are not reassigned.
 */
package de.evrevo.simulation.fluidity;

import jallavex.identity.NodeIdentifier;
import jallavex.location.latencies.OneToManyNodeLatencies;
import jallavex.optimization.latencies.ManyToManyNodeLatencies;
import jallavex.optimization.latencies.ReplicaLatencies;
import jallavex.optimization.latencies.SystemLatencies;
import jallavex.optimization.latencies.measurement.NodeRequestCounts;

import de.evrevo.simulation.fluidity.workload.Randomizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FluidityLatencyState {

    protected final NodeIdentifier self;
    protected final int step;

    protected final SystemLatencies systemLatencies;
    protected final ReplicaLatencies replicaLatencies;

    /**
     * The state this one was produced from; null for the initial empty state.
     */
    protected final FluidityLatencyState previousState;

    public FluidityLatencyState(NodeIdentifier self, int step, SystemLatencies systemLatencies,
                                ReplicaLatencies replicaLatencies, FluidityLatencyState previousState) {
        this.self = self;
        this.step = step;
        this.systemLatencies = systemLatencies;
        this.replicaLatencies = replicaLatencies;
        this.previousState = previousState;
    }

    // Generate empty state for first simulation step
    public FluidityLatencyState(NodeIdentifier source) {
        // Step -2, empty request counts and no replicas; replicaLatencies is null here, so
        // getReplicaLatencies returns null until simulateStep has produced a successor.
        this(source, -2, new SystemLatencies(-2,
                new NodeRequestCounts(), Collections.emptyList()), null, null);
    }

    public FluidityLatencyState simulateStep(int step, FluidityClientStepState clientStepState,
                                             List<NodeIdentifier> activeReplicas, Latencies latencies,
                                             Randomizer randomizer) {

        // Generate SystemLatency structure for randomized latencies
        SystemLatencies nextLatencies = new SystemLatencies(step, clientStepState.getNodeRequestCounts(),
                activeReplicas);

        // Randomize server-server latencies
        for (NodeIdentifier source : activeReplicas) {
            // Every ordered pair is visited, source equal to target included, so a replica's
            // latency to itself is also randomized and stored.
            for (NodeIdentifier target : activeReplicas) {
                nextLatencies.storeReplicaLatency(source, target, randomizer.randomize(
                        latencies.getServerServerLatency(source.getIdentifier(), target.getIdentifier())));
            }
        }

        // Randomize server-client latencies
        for (Client client : clientStepState.getActiveClients()) {
            for (NodeIdentifier replica : activeReplicas) {
                // The client side of the table is looked up by the client's actor index, while the
                // replica side and the server-server lookups use node identifiers.
                nextLatencies.storeReplicaClientLatency(replica, client.getIdentifier(), randomizer.randomize(
                        latencies.getServerClientLatency(client.getActorIndex(), replica.getIdentifier())));
            }
        }

        Map<NodeIdentifier, Map<NodeIdentifier, Integer>> replicaLatencies = nextLatencies.getReplicaLatencies();
        Map<NodeIdentifier, Map<NodeIdentifier, Integer>> replicaClientLatencies =
                nextLatencies.getReplicaClientLatencies();

        // If self is not among the given replicas, self's row is missing and an empty map is used
        // instead.
        OneToManyNodeLatencies serverServerLatencies = new OneToManyNodeLatencies(self, step,
                replicaLatencies.containsKey(self) ? replicaLatencies.get(self) : new HashMap<>());
        OneToManyNodeLatencies serverClientLatencies = new OneToManyNodeLatencies(self, step,
                replicaClientLatencies.containsKey(self) ? replicaClientLatencies.get(self) : new HashMap<>());
        // Turns the replica-to-client rows around into per-client rows, keyed by the same step
        // number.
        ManyToManyNodeLatencies clientServerLatencies = getClientServerLatencies(step,
                replicaClientLatencies);

        ReplicaLatencies nextReplicaLatencies = new ReplicaLatencies(nextLatencies.getSource(), step,
                serverServerLatencies, serverClientLatencies, clientServerLatencies,
                clientStepState.getNodeRequestCounts());

        return new FluidityLatencyState(self, step, nextLatencies, nextReplicaLatencies, this);

    }

    /**
     * Transposes replica-to-client latencies into client-to-replica latencies; for example, rows
     * R1:{C1:30} and R2:{C1:50} become C1:{R1:30, R2:50}.
     */
    protected ManyToManyNodeLatencies getClientServerLatencies(int optimizationInterval,
                                                               Map<NodeIdentifier,
                                                                       Map<NodeIdentifier,
                                                                               Integer>> replicaClientLatencies) {
        Map<NodeIdentifier, OneToManyNodeLatencies> latencies = new HashMap<>();

        List<NodeIdentifier> replicas = new ArrayList<>(replicaClientLatencies.keySet());
        // The client list comes from self's row only, so a client appears in the result only if
        // self has a latency to it, and self must have a row here.
        List<NodeIdentifier> clients = new ArrayList<>(replicaClientLatencies.get(self).keySet());

        for (NodeIdentifier client : clients) {
            Map<NodeIdentifier, Integer> clientLatencies = new HashMap<>();

            for (NodeIdentifier replica : replicas) {
                clientLatencies.put(replica, replicaClientLatencies.get(replica).get(client));
            }

            // Each per-client entry names the client as its own source, while the outer structure
            // names self.
            latencies.put(client, new OneToManyNodeLatencies(client, optimizationInterval, clientLatencies));
        }

        return new ManyToManyNodeLatencies(self, optimizationInterval, latencies);
    }

    public SystemLatencies getSystemLatencies() {
        return systemLatencies;
    }

    public ReplicaLatencies getReplicaLatencies() {
        return replicaLatencies;
    }

}
