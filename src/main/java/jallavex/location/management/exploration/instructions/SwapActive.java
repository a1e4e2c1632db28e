/*
 * Serializable instruction that names two nodes by their located pairs and, when the action is
 * requested, resolves them against the given view into a swap of active and passive nodes.
 */
package jallavex.location.management.exploration.instructions;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.location.LocatedNode;
import jallavex.optimization.action.OptimizationAction;
import jallavex.optimization.action.group.SwapActiveAndPassiveNodesAction;

/**
 * Instruction that makes a passive node active and the removed active node passive.
 */
public class SwapActive implements Instruction {

    private static final long serialVersionUID = 2450417716398817614L;

    protected final LocatedNode activeAdd;
    protected final LocatedNode activeRemove;

    public SwapActive(LocatedNode activeAdd, LocatedNode activeRemove) {
        this.activeAdd = activeAdd;
        this.activeRemove = activeRemove;
    }

    @Override
    public OptimizationAction getAction(ReconfigurableStandbyGroupView view) {
        // Only the node part of each pair is used, and the view's own located entry replaces the
        // stored location. A node that is no longer available makes getNode throw
        // IllegalArgumentException.
        return new SwapActiveAndPassiveNodesAction(view.getNode(this.activeAdd.getNode()), view.getNode(this.activeRemove.getNode()));
    }

    @Override
    public String toString() {
        return String.format("%s::Add:%s:Remove:%s", this.getClass().getSimpleName(), this.activeAdd.getNode().getName(), this.activeRemove.getNode().getName());
    }

}
