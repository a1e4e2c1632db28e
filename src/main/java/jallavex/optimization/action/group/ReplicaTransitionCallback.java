package jallavex.optimization.action.group;

/**
 * Notified about a replica transition that a group action requested.
 */
public interface ReplicaTransitionCallback {
}
