/*
 * Group action that checks the node against the view current at execution time and builds a
 * successor with that node as coordinator only when needed.
 */
package jallavex.optimization.action.group;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.identity.LocatedNodeIdentifier;

/**
 * Makes an active node the coordinator; no new view when it already is.
 */
public class EnsureCoordinatorAction extends GroupOptimizationAction {

    protected final LocatedNodeIdentifier coordinator;

    public EnsureCoordinatorAction(LocatedNodeIdentifier coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    protected ReconfigurableStandbyGroupView apply(ReconfigurableStandbyGroupView view) {
        // The check runs on the view current at execution time, so earlier actions may already
        // have made the node active. A node that is not active throws here; otherwise reconfigure
        // would quietly fall back to the first active node.
        if (!view.getActiveNodes().contains(coordinator)) {
            throw new IllegalArgumentException("Node " + coordinator.getName() + " is not active in view " + view.getId() + " and cannot coordinate.");
        }
        if (coordinator.equals(view.getCoordinator())) {
            // Null tells doExecute there is no new view, so nothing is issued and the optimizer's
            // counter does not advance.
            return null;
        }
        return view.reconfigure(view.getActiveNodes(), view.getPassiveNodes(), coordinator);
    }

    @Override
    public String toString() {
        return String.format("%s::Coordinator:%s", getClass().getSimpleName(), coordinator.getName());
    }

}
