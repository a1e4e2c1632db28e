/*
 * Immutable view of the group. The constructor copies the three node lists, and every change goes
 * through reconfigure, which builds a successor with id + 1 and the same available nodes. Actions
 * read the active nodes, passive nodes and coordinator, build new lists and call reconfigure.
 * getNode resolves a plain identifier to its located entry, and getActiveView narrows the view to
 * what the agreement needs.
 */
package jallavex.group;

import jallavex.identity.LocatedNodeIdentifier;
import jallavex.identity.NodeIdentifier;
import jallavex.location.placements.CoordinatedPlacement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An immutable group view. Of the available replicas, the active ones run the agreement under a
 * coordinator, the passive ones stand by, and the rest are inactive.
 */
public class ReconfigurableStandbyGroupView implements Serializable {

    private static final long serialVersionUID = 3527361744630906167L;

    protected final int id;
    protected final List<LocatedNodeIdentifier> availableNodes;
    protected final List<LocatedNodeIdentifier> activeNodes;
    protected final List<LocatedNodeIdentifier> passiveNodes;
    protected final LocatedNodeIdentifier coordinator;

    public ReconfigurableStandbyGroupView(int id, List<LocatedNodeIdentifier> availableNodes, List<LocatedNodeIdentifier> activeNodes,
                                          List<LocatedNodeIdentifier> passiveNodes, LocatedNodeIdentifier coordinator) {
        this.id = id;
        // List.copyOf makes unmodifiable copies, so callers may keep editing their own lists and
        // the getters can hand these out directly; a null list or element throws.
        this.availableNodes = List.copyOf(availableNodes);
        this.activeNodes = List.copyOf(activeNodes);
        this.passiveNodes = List.copyOf(passiveNodes);
        this.coordinator = coordinator;
    }

    /**
     * The view that follows this one (id + 1) with the given nodes. A coordinator that is not
     * active gives way to the first active node.
     */
    public ReconfigurableStandbyGroupView reconfigure(List<LocatedNodeIdentifier> active, List<LocatedNodeIdentifier> passive,
                                                      LocatedNodeIdentifier coordinator) {
        // Example: coordinator node 2 with new active nodes [0, 1, 3] gives coordinator node 0. If
        // the coordinator is not in the active list and that list is empty, get(0) throws
        // IndexOutOfBoundsException.
        return new ReconfigurableStandbyGroupView(id + 1, availableNodes, active, passive,
                active.contains(coordinator) ? coordinator : active.get(0));
    }

    public int getId() {
        return id;
    }

    public List<LocatedNodeIdentifier> getAvailableNodes() {
        return availableNodes;
    }

    /**
     * The active nodes, then the passive ones.
     */
    public List<LocatedNodeIdentifier> getAllNodes() {
        // A new mutable list on each call, so editing it leaves the view unchanged.
        List<LocatedNodeIdentifier> result = new ArrayList<>(activeNodes);
        result.addAll(passiveNodes);
        return result;
    }

    public List<LocatedNodeIdentifier> getActiveNodes() {
        return activeNodes;
    }

    public List<LocatedNodeIdentifier> getPassiveNodes() {
        return passiveNodes;
    }

    public LocatedNodeIdentifier getCoordinator() {
        return coordinator;
    }

    public LocatedNodeIdentifier getNode(NodeIdentifier node) {
        // Equality compares only kind and number, so a plain node identifier finds its located
        // entry. A node outside the available nodes throws rather than giving null.
        return availableNodes.stream().filter(node::equals).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Node " + node + " is not available in view " + id + "."));
    }

    public ActiveGroupView getActiveView() {
        // The unmodifiable active list is passed on as it is, so the active view shares it without
        // copying.
        return new ActiveGroupView(id, activeNodes, coordinator);
    }

    public CoordinatedPlacement getActivePlacement() {
        return getActiveView().getPlacement();
    }

    @Override
    public String toString() {
        return String.format("%s [id=%d, coordinator=%s, active=%s, passive=%s, available=%s]", getClass().getSimpleName(),
                id, coordinator, activeNodes, passiveNodes, availableNodes);
    }

}
