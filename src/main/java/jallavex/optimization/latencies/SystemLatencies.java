/*
 * Mutable table of one step's latencies. The constructor gives each listed replica empty replica
 * and client rows, the store methods fill them, and the getters read them back, with -1 for any
 * pair never stored. Quorum code such as the per-replica maximum delay reads the table pair by
 * pair, and toString prints both tables in insertion order.
 */
package jallavex.optimization.latencies;

import jallavex.identity.NodeIdentifier;
import jallavex.optimization.latencies.measurement.NodeRequestCounts;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The latencies of the whole group in one step: replica to replica and replica to client, in
 * milliseconds, with the clients' request counts. Every replica starts with an empty row.
 */
public class SystemLatencies implements Serializable {

    private static final long serialVersionUID = -4907125370957021213L;

    protected final int step;
    protected final NodeRequestCounts requestCounts;
    protected final List<NodeIdentifier> replicas;
    /**
     * LinkedHashMap keeps insertion order, so the listed replicas come first, in the order given,
     * and their rows print in that order.
     */
    protected final Map<NodeIdentifier, Map<NodeIdentifier, Integer>> replicaLatencies = new LinkedHashMap<>();
    protected final Map<NodeIdentifier, Map<NodeIdentifier, Integer>> replicaClientLatencies = new LinkedHashMap<>();

    public SystemLatencies(int step, NodeRequestCounts requestCounts, List<NodeIdentifier> replicas) {
        this.step = step;
        this.requestCounts = requestCounts;
        this.replicas = replicas;
        // Filling the rows in advance makes every listed replica appear in the tables and in
        // toString even without measurements; a duplicate in the list only replaces its own empty
        // row.
        for (NodeIdentifier replica : replicas) {
            replicaLatencies.put(replica, new LinkedHashMap<>());
            replicaClientLatencies.put(replica, new LinkedHashMap<>());
        }
    }

    public void storeReplicaLatency(NodeIdentifier source, NodeIdentifier target, int latency) {
        // A source that is not in the replica list gets a new row on first use; storing the same
        // pair again overwrites the earlier value.
        replicaLatencies.computeIfAbsent(source, key -> new LinkedHashMap<>()).put(target, latency);
    }

    public void storeReplicaClientLatency(NodeIdentifier replica, NodeIdentifier client, int latency) {
        replicaClientLatencies.computeIfAbsent(replica, key -> new LinkedHashMap<>()).put(client, latency);
    }

    /**
     * A pair never stored gives -1.
     */
    public int getReplicaLatency(NodeIdentifier source, NodeIdentifier target) {
        // A missing source or target gives -1. Since -1 is below any stored latency of 0 or more,
        // a maximum taken over a row ignores missing pairs unless every pair in it is missing.
        return replicaLatencies.getOrDefault(source, Map.of()).getOrDefault(target, -1);
    }

    /**
     * A pair never stored gives -1.
     */
    public int getReplicaClientLatency(NodeIdentifier replica, NodeIdentifier client) {
        return replicaClientLatencies.getOrDefault(replica, Map.of()).getOrDefault(client, -1);
    }

    public Map<NodeIdentifier, Map<NodeIdentifier, Integer>> getReplicaLatencies() {
        return replicaLatencies;
    }

    public Map<NodeIdentifier, Map<NodeIdentifier, Integer>> getReplicaClientLatencies() {
        return replicaClientLatencies;
    }

    public NodeRequestCounts getRequestCounts() {
        return requestCounts;
    }

    public List<NodeIdentifier> getReplicas() {
        return replicas;
    }

    public NodeIdentifier getSource() {
        // Always the shared SYSTEM identifier, because these values belong to the group as a whole
        // and not to one replica.
        return NodeIdentifier.SYSTEM;
    }

    public String toString(boolean includeClients) {
        // %n gives the platform line separator. Each row prints as the source name followed by the
        // map's own text, such as {server1=20, server2=35}.
        StringBuilder sb = new StringBuilder(String.format("%s of step %d, replica -> replica:", getClass().getSimpleName(), step));
        replicaLatencies.forEach((source, row) -> sb.append(String.format("%n  %s: %s", source.getName(), row)));
        // Without clients, only the replica-to-replica table is printed.
        if (includeClients) {
            sb.append(String.format("%nreplica -> client:"));
            replicaClientLatencies.forEach((source, row) -> sb.append(String.format("%n  %s: %s", source.getName(), row)));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // The plain form includes the client table.
        return toString(true);
    }

}
