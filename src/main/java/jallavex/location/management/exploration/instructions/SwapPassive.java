/*
 * Serializable instruction that names one node to enter the passive set and one to leave it; the
 * given view turns these names into a passive swap action.
 */
package jallavex.location.management.exploration.instructions;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.location.LocatedNode;
import jallavex.optimization.action.OptimizationAction;
import jallavex.optimization.action.group.AddAndRemovePassiveNodesAction;

/**
 * Instruction that adds one node to the passive set and removes another.
 */
public class SwapPassive implements Instruction {

    private static final long serialVersionUID = -3183925905236290431L;

    protected final LocatedNode passiveAdd;
    protected final LocatedNode passiveRemove;

    public SwapPassive(LocatedNode passiveAdd, LocatedNode passiveRemove) {
        this.passiveAdd = passiveAdd;
        this.passiveRemove = passiveRemove;
    }

    @Override
    public OptimizationAction getAction(ReconfigurableStandbyGroupView view) {
        // Only the node parts are looked up, and the view's entries are passed add first, remove
        // second. A node that is not available in the view throws IllegalArgumentException.
        return new AddAndRemovePassiveNodesAction(view.getNode(this.passiveAdd.getNode()), view.getNode(this.passiveRemove.getNode()));
    }

    @Override
    public String toString() {
        return String.format("%s::Add:%s:Remove:%s", this.getClass().getSimpleName(), this.passiveAdd.getNode().getName(), this.passiveRemove.getNode().getName());
    }

}
