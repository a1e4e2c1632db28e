/*
 * Requests a replica transition from its iteration, instance and callback, and reports whether one
 * is ongoing.
 */
package jallavex.transition;

import jallavex.optimization.action.group.ReplicaTransitionCallback;

public interface ReplicaTransitionTrigger {

    void requestReplicaTransition(int optimizationIteration, int consensusInstance, ReplicaTransitionCallback callback);

    boolean isReplicaTransitionOngoing();

}
