/*
 * Bundles, for one optimization interval, a one-to-many latency row for each source node, as
 * reported by a single author node.
 */
package jallavex.optimization.latencies;

import jallavex.identity.NodeIdentifier;
import jallavex.location.latencies.OneToManyNodeLatencies;

import java.io.Serializable;
import java.util.Map;

/**
 * Latencies from many nodes to many others, one row per source node, as seen by one author.
 */
public class ManyToManyNodeLatencies implements Serializable {

    private static final long serialVersionUID = -1371406066417738226L;

    protected final NodeIdentifier author;
    protected final int optimizationInterval;
    protected final Map<NodeIdentifier, OneToManyNodeLatencies> latencies;

    public ManyToManyNodeLatencies(NodeIdentifier author, int optimizationInterval, Map<NodeIdentifier, OneToManyNodeLatencies> latencies) {
        this.author = author;
        this.optimizationInterval = optimizationInterval;
        // The map is kept as passed and not copied, and its keys are not checked against the
        // sources of the rows.
        this.latencies = latencies;
    }

    @Override
    public String toString() {
        return String.format("%s [author=%s, interval=%d, latencies=%s]", getClass().getSimpleName(), author, optimizationInterval, latencies);
    }

}
