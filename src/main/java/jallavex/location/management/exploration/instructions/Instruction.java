package jallavex.location.management.exploration.instructions;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.optimization.action.OptimizationAction;

import java.io.Serializable;

/**
 * A reconfiguration step decided by the exploration; it turns into an action on a given view.
 */
public interface Instruction extends Serializable {

    OptimizationAction getAction(ReconfigurableStandbyGroupView view);

}
