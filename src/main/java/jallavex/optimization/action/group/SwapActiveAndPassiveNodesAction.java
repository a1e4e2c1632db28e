package jallavex.optimization.action.group;

import jallavex.identity.LocatedNodeIdentifier;

import java.util.List;

/**
 * Moves a passive node into the active nodes and the removed active node into the passive ones.
 */
public class SwapActiveAndPassiveNodesAction extends AddAndRemoveActiveNodesAction {

    public SwapActiveAndPassiveNodesAction(LocatedNodeIdentifier add, LocatedNodeIdentifier remove) {
        super(add, remove);
    }

    @Override
    protected List<LocatedNodeIdentifier> passivesOf(List<LocatedNodeIdentifier> passive) {
        passive.add(remove);
        return passive;
    }

}
