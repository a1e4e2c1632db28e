/*
 * Estimates the average request latency clients would see for one coordinated placement, so
 * placements can be sorted by it. An agreement latency built from coordinator-to-replica latencies
 * and a quorum-selected step delay is computed once and cached. Each active client then adds its
 * coordinator latency plus the latency of the equality-quorum-th sorted replica, weighted by its
 * request count. getAverageLatency and compareTo start this estimate lazily, and -1 marks values
 * not yet computed or unusable.
 */
package jallavex.location.placements;

import jallavex.UncheckedJallaVexException;
import jallavex.identity.NodeIdentifier;
import jallavex.optimization.latencies.SystemLatencies;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlacementAverageLatencyCalculation implements Serializable, Comparable<PlacementAverageLatencyCalculation> {

    private static final long serialVersionUID = 1611890804295749723L;

    //Agreement uses the following messages: propose, write and accept
    protected static final int agreementSteps = 3;

    protected final Logger logger;

    protected final NodeIdentifier self;
    protected final CoordinatedPlacement placement;
    protected final SystemLatencies latencies;
    protected final List<NodeIdentifier> replicas;
    protected final List<NodeLatency> replicaStepDelays;

    protected final int majorityQuorum;
    protected final int equalityQuorum;

    /**
     * -1 means not yet computed; getAgreementLatency returns it unchanged until
     * estimateAgreementLatency has run.
     */
    protected int agreementLatency;
    protected long totalLatency;
    protected long requestCount;
    protected int averageRequestDelay;

    public PlacementAverageLatencyCalculation(NodeIdentifier self, CoordinatedPlacement placement, SystemLatencies latencies, int majorityQuorum, int equalityQuorum) {
        this.self = self;
        this.logger = LoggerFactory.getLogger(this.getClass().getCanonicalName() + self.getIdentifier());
        this.placement = placement;
        this.latencies = latencies;
        this.replicas = new ArrayList<>(placement.getNodes());
        this.replicaStepDelays = NodeLatency.createMaxStepDelayPerReplica(replicas, latencies);

        //Quorum sizes
        this.majorityQuorum = majorityQuorum;
        this.equalityQuorum = equalityQuorum;

        this.agreementLatency = -1;
        this.totalLatency = 0;
        this.requestCount = 0;
        this.averageRequestDelay = -1;
    }

    protected int estimateWriteDelay() {
        int writeDelay = -1;
        for (NodeIdentifier target : this.replicas) {
            int proposeDelay = this.latencies.getReplicaLatency(this.placement.getCoordinator(), target);
            // Index majorityQuorum - 1 requires majorityQuorum between 1 and the number of
            // replicas. The write delay is the largest coordinator latency plus that step delay,
            // e.g. latencies 4 and 9 with step 6 give 15.
            int replicaWriteDelay = proposeDelay + this.replicaStepDelays.get(this.majorityQuorum - 1).getLatency();
            if (proposeDelay < 0 || replicaWriteDelay < 0) {
                //TODO How should we proceed when we encounter an invalid latency?!
                this.logger.error("Latency between {} and {} is invalid! Returning empty list!", this.placement.getCoordinator(), target);
                // Any negative latency aborts the estimate with an unchecked exception.
                throw new UncheckedJallaVexException("Latencies not sanitized!");
            }
            if (replicaWriteDelay > writeDelay) {
                writeDelay = replicaWriteDelay;
            }
        }
        // Stays -1 when the placement has no replicas.
        return writeDelay;
    }

    public int estimateAgreementLatency() {
        if (this.agreementLatency == -1) {
            int writeDelay = this.estimateWriteDelay();
            // The same majority step delay is added once more on top of the write delay, and the
            // sum is cached for later calls.
            this.agreementLatency = writeDelay + this.replicaStepDelays.get(this.majorityQuorum - 1).getLatency();
        }
        return this.agreementLatency;
    }

    public CoordinatedPlacement getPlacement() {
        return this.placement;
    }

    public void estimateRequestDelay() {
        this.logger.debug("Estimating average request delay of placement {} for a {} replica majority.", this.placement, this.majorityQuorum);

        this.estimateAgreementLatency();

        for (NodeIdentifier client : this.latencies.getRequestCounts().getActiveNodes()) {
            int coordinatorDelay = this.latencies.getReplicaClientLatency(this.placement.getCoordinator(), client);

            List<NodeLatency> replicaDelays = new ArrayList<>(this.replicas.size());
            for (NodeIdentifier replica : this.replicas) {
                replicaDelays.add(new NodeLatency(replica, this.latencies.getReplicaClientLatency(replica, client)));
            }
            // After sorting by NodeLatency's natural order, index equalityQuorum - 1 picks the
            // replica whose client latency counts.
            Collections.sort(replicaDelays);

            // Example: coordinator delay 10, agreement 30 and sorted replica latencies 5, 8, 12
            // with equalityQuorum 2 give 10 + 30 + 8 = 48; a client with 3 requests then adds 144
            // to the total.
            int clientRequestDelay = coordinatorDelay + this.agreementLatency + replicaDelays.get(this.equalityQuorum - 1).getLatency();

            // The totals are fields rather than locals, so each call adds to them again.
            this.requestCount += this.latencies.getRequestCounts().getCount(client);
            this.totalLatency += (clientRequestDelay * this.latencies.getRequestCounts().getCount(client));
        }

        if (this.requestCount <= 0) {
            this.averageRequestDelay = -1;
        } else {
            // Integer division truncates; with no requests counted the average stays -1.
            this.averageRequestDelay = (int)(this.totalLatency / this.requestCount);
        }
    }

    public int getAverageLatency() {
        if (this.averageRequestDelay == -1) {
            this.estimateRequestDelay();
        }

        // -1 is returned when no request was counted or the count does not fit an int.
        if (this.requestCount <= 0 || this.requestCount > Integer.MAX_VALUE) {
            this.logger.error("Requests count {} is invalid", this.requestCount);
            return -1;
        }

        return this.averageRequestDelay;
    }

    @Override
    public int compareTo(PlacementAverageLatencyCalculation other) {
        if (other == null) {
            throw new IllegalArgumentException("Other is null!");
        }
        // The lower average sorts first, so a placement reporting -1 sorts before all valid ones.
        return Integer.compare(this.getAverageLatency(), other.getAverageLatency());
    }

    public int getAgreementLatency() {
        return this.agreementLatency;
    }

}
