/*
 * Accepts ReplicaTransition objects for registration through its single method.
 */
package jallavex.transition;

public interface ReplicaTransitionRegistry {

    void registerReplicaTransition(ReplicaTransition transition);

}
