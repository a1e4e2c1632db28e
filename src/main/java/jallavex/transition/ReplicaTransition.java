/*
 * Identifies one replica transition by its optimization iteration and consensus instance and
 * carries the callback for it. equals and hashCode use only the two integers, so transitions that
 * differ only in their callback count as equal, including in hash sets and maps.
 */
package jallavex.transition;

import jallavex.optimization.action.group.ReplicaTransitionCallback;

public class ReplicaTransition {

    protected final int optimizationIteration;
    protected final int consensusInstance;
    protected final ReplicaTransitionCallback callback;

    public ReplicaTransition(int optimizationIteration, int consensusInstance, ReplicaTransitionCallback callback) {
        this.optimizationIteration = optimizationIteration;
        this.consensusInstance = consensusInstance;
        this.callback = callback;
    }

    public int getOptimizationIteration() {
        return optimizationIteration;
    }

    public int getConsensusInstance() {
        return consensusInstance;
    }

    public ReplicaTransitionCallback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return String.format("%s [optimizationIteration=%s, consensusInstance=%s]",
                getClass().getSimpleName(), optimizationIteration, consensusInstance);

    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReplicaTransition)) {
            return false;
        }
        ReplicaTransition other = (ReplicaTransition)o;
        return this.optimizationIteration == other.optimizationIteration &&
                this.consensusInstance == other.consensusInstance;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Example: iteration 1 and instance 2 give 17 * 37 + 1 = 630, then 630 * 37 + 2 = 23312.
        result = 37 * result + optimizationIteration;
        result = 37 * result + consensusInstance;
        return result;
    }

}
