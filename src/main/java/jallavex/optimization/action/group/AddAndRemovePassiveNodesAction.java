/*
 * Group action that turns the current view into a successor with one node taken out of the passive
 * list and another appended, keeping the active nodes and the coordinator as they are.
 */
package jallavex.optimization.action.group;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.identity.LocatedNodeIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a node to the passive nodes and removes another from them.
 */
public class AddAndRemovePassiveNodesAction extends GroupOptimizationAction {

    protected final LocatedNodeIdentifier add;
    protected final LocatedNodeIdentifier remove;

    public AddAndRemovePassiveNodesAction(LocatedNodeIdentifier add, LocatedNodeIdentifier remove) {
        this.add = add;
        this.remove = remove;
    }

    @Override
    protected ReconfigurableStandbyGroupView apply(ReconfigurableStandbyGroupView view) {
        List<LocatedNodeIdentifier> passive = new ArrayList<>(view.getPassiveNodes());
        // List.remove drops only the first equal entry and does nothing if the node is not
        // passive. The added node goes at the end even if it is already there, so passive [4, 5]
        // with add 6 and remove 4 becomes [5, 6].
        passive.remove(remove);
        passive.add(add);
        // The active nodes are unchanged, so reconfigure keeps the coordinator if it is among
        // them.
        return view.reconfigure(view.getActiveNodes(), passive, view.getCoordinator());
    }

    @Override
    public String toString() {
        return String.format("%s::Add:%s:Remove:%s", getClass().getSimpleName(), add.getName(), remove.getName());
    }

}
