/*
 * Captures one step's group view, active clients and system latencies, and builds a placement
 * average-latency calculation from them. The calculation is created, and estimateRequestDelay is
 * called on it, in the constructor. This happens before any getter can reach it. Replica and
 * request-count queries are answered by the SystemLatencies.
 */
package de.evrevo.simulation.fluidity;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.identity.NodeIdentifier;
import jallavex.location.placements.PlacementAverageLatencyCalculation;
import jallavex.optimization.latencies.SystemLatencies;
import jallavex.optimization.latencies.measurement.NodeRequestCounts;

import de.evrevo.util.log.XmrLogger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FluidityStepState {

    protected final XmrLogger logger = XmrLogger.getLogger(getClass());

    protected final int step;
    protected final ReconfigurableStandbyGroupView view;
    protected final Set<Client> activeClients;
    protected final SystemLatencies latencies;

    protected final PlacementAverageLatencyCalculation averageCalculation;

    public FluidityStepState(NodeIdentifier self, ReconfigurableStandbyGroupView view, SystemLatencies latencies) {
        // A state built this way has step -1 and no active clients.
        this(self, -1, view, new LinkedHashSet<>(), latencies);
    }

    protected FluidityStepState(NodeIdentifier self, int step, ReconfigurableStandbyGroupView view,
                                Set<Client> activeClients, SystemLatencies latencies) {
        this.step = step;
        this.view = view;
        this.activeClients = activeClients;
        this.latencies = latencies;
        // Quorum sizes are taken from the active view's fault tolerance, so the estimate follows
        // that view's configuration.
        this.averageCalculation = new PlacementAverageLatencyCalculation(
                self,
                view.getActivePlacement(),
                latencies,
                view.getActiveView().getFaultTolerance().getMajorityQuorum(),
                view.getActiveView().getFaultTolerance().getEqualityQuorum()
        );
        this.averageCalculation.estimateRequestDelay();
    }

    public int getStep() {
        return step;
    }

    public ReconfigurableStandbyGroupView getView() {
        return view;
    }

    public List<Client> getActiveClients() {
        // Returns a new list, so callers cannot change the active-client set through it.
        return new ArrayList<>(activeClients);
    }

    public boolean isClientActive(Client client) {
        return activeClients.contains(client);
    }

    /**
     * Replicas come from the latencies object, not from the view.
     */
    public List<NodeIdentifier> getReplicas() {
        return latencies.getReplicas();
    }

    public SystemLatencies getLatencies() {
        return latencies;
    }

    public NodeRequestCounts getRequestCounts() {
        return latencies.getRequestCounts();
    }

    public PlacementAverageLatencyCalculation getAverageCalculation() {
        return averageCalculation;
    }

    public int getAverageLatency() {
        return averageCalculation.getAverageLatency();
    }

}
