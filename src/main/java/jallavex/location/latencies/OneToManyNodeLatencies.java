/*
 * Serializable holder of the latencies from one source to other nodes in one optimization
 * interval; only its text form is exposed.
 */
package jallavex.location.latencies;

import jallavex.identity.NodeIdentifier;

import java.io.Serializable;
import java.util.Map;

/**
 * Latencies in milliseconds from one node to many others in one optimization interval.
 */
public class OneToManyNodeLatencies implements Serializable {

    private static final long serialVersionUID = 2966839458563470862L;

    protected final NodeIdentifier source;
    protected final int optimizationInterval;
    protected final Map<NodeIdentifier, Integer> latencies;

    public OneToManyNodeLatencies(NodeIdentifier source, int optimizationInterval, Map<NodeIdentifier, Integer> latencies) {
        this.source = source;
        this.optimizationInterval = optimizationInterval;
        // The map is kept as passed and not copied, so later changes to it by the caller show here
        // and in toString.
        this.latencies = latencies;
    }

    @Override
    public String toString() {
        return String.format("%s [source=%s, interval=%d, latencies=%s]", getClass().getSimpleName(), source, optimizationInterval, latencies);
    }

}
