package jallavex.location.management.exploration.instructions;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.identity.LocatedNodeIdentifier;
import jallavex.optimization.action.OptimizationAction;
import jallavex.optimization.action.group.EnsureCoordinatorAction;

/**
 * Instruction that makes the node the coordinator. Whether it is active is checked when the
 * action executes, as earlier actions may make it active.
 */
public class EnsureCoordinator implements Instruction {

    private static final long serialVersionUID = 6391447725001823539L;

    protected final LocatedNodeIdentifier node;

    public EnsureCoordinator(LocatedNodeIdentifier node) {
        this.node = node;
    }

    @Override
    public OptimizationAction getAction(ReconfigurableStandbyGroupView view) {
        return new EnsureCoordinatorAction(view.getNode(this.node));
    }

    @Override
    public String toString() {
        return String.format("%s::Coordinator:%s", this.getClass().getSimpleName(), this.node.getName());
    }

}
