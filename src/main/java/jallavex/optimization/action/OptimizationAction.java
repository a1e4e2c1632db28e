package jallavex.optimization.action;

/**
 * A change that an optimization decided on.
 */
public interface OptimizationAction {
}
