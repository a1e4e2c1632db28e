/*
 * One replica's report for an optimization interval. It carries the replica's latencies to other
 * replicas and to clients, the client-to-server latencies it gathered from several sources, and
 * its clients' request counts, all as one serializable value.
 */
package jallavex.optimization.latencies;

import jallavex.identity.NodeIdentifier;
import jallavex.location.latencies.OneToManyNodeLatencies;
import jallavex.optimization.latencies.measurement.NodeRequestCounts;

import java.io.Serializable;

/**
 * The latencies one replica measured in an optimization interval, with the request counts of its
 * clients. Any part may be null.
 */
public class ReplicaLatencies implements Serializable {

    private static final long serialVersionUID = 7436447420316539766L;

    protected final NodeIdentifier source;
    protected final int optimizationInterval;
    /**
     * Latencies from this replica to other replicas, a single row.
     */
    protected final OneToManyNodeLatencies serverServerLatencies;
    protected final OneToManyNodeLatencies serverClientLatencies;
    /**
     * This is many-to-many because it holds rows from several source nodes rather than only this
     * replica's own row.
     */
    protected final ManyToManyNodeLatencies clientServerLatencies;
    protected final NodeRequestCounts requestCounts;

    public ReplicaLatencies(NodeIdentifier source, int optimizationInterval, OneToManyNodeLatencies serverServerLatencies,
                            OneToManyNodeLatencies serverClientLatencies, ManyToManyNodeLatencies clientServerLatencies,
                            NodeRequestCounts requestCounts) {
        this.source = source;
        this.optimizationInterval = optimizationInterval;
        this.serverServerLatencies = serverServerLatencies;
        this.serverClientLatencies = serverClientLatencies;
        this.clientServerLatencies = clientServerLatencies;
        this.requestCounts = requestCounts;
    }

    @Override
    public String toString() {
        // String.format prints a null part as "null", so a partial report still formats without
        // error.
        return String.format("%s [source=%s, interval=%d, serverServer=%s, serverClient=%s, clientServer=%s, requestCounts=%s]",
                getClass().getSimpleName(), source, optimizationInterval, serverServerLatencies, serverClientLatencies,
                clientServerLatencies, requestCounts);
    }

}
