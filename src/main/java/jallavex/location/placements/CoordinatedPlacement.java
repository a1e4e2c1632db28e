/*
 * Immutable pairing of an active node list with its coordinator; the active view builds a new one
 * on every request.
 */
package jallavex.location.placements;

import jallavex.identity.LocatedNodeIdentifier;

import java.io.Serializable;
import java.util.List;

/**
 * The active replicas of a group and the coordinator among them.
 */
public class CoordinatedPlacement implements Serializable {

    private static final long serialVersionUID = 5265508424411592329L;

    protected final List<LocatedNodeIdentifier> nodes;
    protected final LocatedNodeIdentifier coordinator;

    public CoordinatedPlacement(List<LocatedNodeIdentifier> nodes, LocatedNodeIdentifier coordinator) {
        // List.copyOf gives an unmodifiable copy, so getNodes can return it directly, and a null
        // list or element throws. The coordinator is not checked against the list.
        this.nodes = List.copyOf(nodes);
        this.coordinator = coordinator;
    }

    public List<LocatedNodeIdentifier> getNodes() {
        return nodes;
    }

    public LocatedNodeIdentifier getCoordinator() {
        return coordinator;
    }

    @Override
    public String toString() {
        return String.format("%s [coordinator=%s, nodes=%s]", getClass().getSimpleName(), coordinator, nodes);
    }

}
