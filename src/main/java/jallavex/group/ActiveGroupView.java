/*
 * Snapshot of the replicas that run the agreement in one view; each getter builds a fresh
 * placement, quorum calculator or array of replica numbers from the same node list and
 * coordinator.
 */
package jallavex.group;

import jallavex.identity.LocatedNodeIdentifier;
import jallavex.location.placements.CoordinatedPlacement;

import java.io.Serializable;
import java.util.List;

/**
 * The replicas that run the agreement in one view, with their coordinator.
 */
public class ActiveGroupView implements Serializable {

    private static final long serialVersionUID = -6880497153413466428L;

    protected final int id;
    protected final List<LocatedNodeIdentifier> nodes;
    protected final LocatedNodeIdentifier coordinator;

    public ActiveGroupView(int id, List<LocatedNodeIdentifier> nodes, LocatedNodeIdentifier coordinator) {
        this.id = id;
        // The list is kept as passed and not copied, so any later change to it shows through every
        // getter.
        this.nodes = nodes;
        this.coordinator = coordinator;
    }

    public int getId() {
        return id;
    }

    public CoordinatedPlacement getPlacement() {
        return new CoordinatedPlacement(nodes, coordinator);
    }

    public ByzantineFaultTolerance getFaultTolerance() {
        // For 4 nodes this gives f = (4 - 1) / 3 = 1 and a majority quorum of (4 + 1) / 2 + 1 = 3.
        return new ByzantineFaultTolerance(nodes.size());
    }

    public int[] getProcesses() {
        // Keeps list order and drops locations, leaving only the numbers, for example [0, 1, 2,
        // 3].
        return nodes.stream().mapToInt(LocatedNodeIdentifier::getIdentifier).toArray();
    }

    @Override
    public String toString() {
        return String.format("%s [id=%d, coordinator=%s, nodes=%s]", getClass().getSimpleName(), id, coordinator, nodes);
    }

}
