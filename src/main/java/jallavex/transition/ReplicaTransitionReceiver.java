/*
 * Receives replica transitions to start and finish, and reports whether one is currently in
 * progress.
 */
package jallavex.transition;

public interface ReplicaTransitionReceiver {

    /**
     * Initiates a replica transition.
     */
    boolean initiateReplicaTransition(ReplicaTransition transition);

    void finishReplicaTransition(ReplicaTransition transition);

    boolean isReplicaTransitionOngoing();

}
