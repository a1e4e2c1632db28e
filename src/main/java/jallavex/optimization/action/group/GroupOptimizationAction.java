package jallavex.optimization.action.group;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.optimization.action.OptimizationAction;

/**
 * An action that changes the group's view. It works on the optimizer's view at the time it
 * executes and hands the resulting view to the optimizer.
 */
public abstract class GroupOptimizationAction implements OptimizationAction {

    public void doExecute(GroupOptimizer optimizer) {
        ReconfigurableStandbyGroupView view = apply(optimizer.getCurrentView());
        if (view != null) {
            optimizer.reconfigure(view);
        }
    }

    /**
     * The view that follows the given one, or null when nothing changes.
     */
    protected abstract ReconfigurableStandbyGroupView apply(ReconfigurableStandbyGroupView view);

}
