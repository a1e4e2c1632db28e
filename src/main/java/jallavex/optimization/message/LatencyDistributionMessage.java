/*
 * Carries one replica's ReplicaLatencies together with the sender and optimization iteration that
 * OptimizationMessage holds, so toBytes can serialize all of them for the other replicas.
 */
package jallavex.optimization.message;

import jallavex.identity.NodeIdentifier;
import jallavex.optimization.latencies.ReplicaLatencies;

/**
 * Hands a replica's measured latencies to the others.
 */
public class LatencyDistributionMessage extends OptimizationMessage {

    private static final long serialVersionUID = -2046766498990262364L;

    /**
     * Stored as given, without a copy, and written by toBytes with the rest of the message, so
     * toBytes fails unless this object is itself serializable.
     */
    protected final ReplicaLatencies latencies;

    public LatencyDistributionMessage(NodeIdentifier sender, int optimizationIteration, ReplicaLatencies latencies) {
        super(sender, optimizationIteration);
        this.latencies = latencies;
    }

    @Override
    public String toString() {
        return String.format("%s [sender=%s, optimizationIteration=%d, latencies=%s]", getClass().getSimpleName(), sender,
                optimizationIteration, latencies);
    }

}
