package jallavex.location.placements;

import jallavex.identity.NodeIdentifier;
import jallavex.optimization.latencies.SystemLatencies;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node with a latency in milliseconds, ordered by that latency.
 */
public class NodeLatency implements Serializable, Comparable<NodeLatency> {

    private static final long serialVersionUID = -3004436924913371286L;

    protected final NodeIdentifier node;
    protected final int latency;

    public NodeLatency(NodeIdentifier node, int latency) {
        this.node = node;
        this.latency = latency;
    }

    /**
     * For each replica the largest latency from it to any replica of the list, sorted ascending:
     * the entry at index q - 1 is the delay after which q replicas have reached every other.
     */
    public static List<NodeLatency> createMaxStepDelayPerReplica(List<NodeIdentifier> replicas, SystemLatencies latencies) {
        List<NodeLatency> result = new ArrayList<>(replicas.size());
        for (NodeIdentifier source : replicas) {
            int maxDelay = -1;
            for (NodeIdentifier target : replicas) {
                maxDelay = Math.max(maxDelay, latencies.getReplicaLatency(source, target));
            }
            result.add(new NodeLatency(source, maxDelay));
        }
        Collections.sort(result);
        return result;
    }

    public int getLatency() {
        return latency;
    }

    @Override
    public int compareTo(NodeLatency other) {
        return Integer.compare(this.latency, other.latency);
    }

    @Override
    public String toString() {
        return node + ":" + latency;
    }

}
