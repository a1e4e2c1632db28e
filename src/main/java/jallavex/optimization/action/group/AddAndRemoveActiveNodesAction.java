package jallavex.optimization.action.group;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.identity.LocatedNodeIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a node at the end of the active nodes, taking it from the passive ones, and makes another
 * active node inactive.
 */
public class AddAndRemoveActiveNodesAction extends GroupOptimizationAction {

    protected final LocatedNodeIdentifier add;
    protected final LocatedNodeIdentifier remove;

    public AddAndRemoveActiveNodesAction(LocatedNodeIdentifier add, LocatedNodeIdentifier remove) {
        this.add = add;
        this.remove = remove;
    }

    @Override
    protected ReconfigurableStandbyGroupView apply(ReconfigurableStandbyGroupView view) {
        List<LocatedNodeIdentifier> active = new ArrayList<>(view.getActiveNodes());
        active.remove(remove);
        active.add(add);
        List<LocatedNodeIdentifier> passive = new ArrayList<>(view.getPassiveNodes());
        passive.remove(add);
        return view.reconfigure(active, passivesOf(passive), view.getCoordinator());
    }

    /**
     * The passive nodes of the new view: here the removed node stays out of them.
     */
    protected List<LocatedNodeIdentifier> passivesOf(List<LocatedNodeIdentifier> passive) {
        return passive;
    }

    @Override
    public String toString() {
        return String.format("%s::Add:%s:Remove:%s", getClass().getSimpleName(), add.getName(), remove.getName());
    }

}
