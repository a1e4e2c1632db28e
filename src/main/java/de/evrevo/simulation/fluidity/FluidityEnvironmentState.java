/*
 * Holds one node's picture of the environment at a simulation step: its identity, replica and
 * system latencies, the client state, and the current group view. The constructor also builds a
 * PlacementAverageLatencyCalculation from the active placement and the active view's quorums and
 * calls estimateRequestDelay on it once. toString reads that calculation together with the view
 * and the system latencies.
 */
package de.evrevo.simulation.fluidity;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.identity.NodeIdentifier;
import jallavex.location.placements.PlacementAverageLatencyCalculation;
import jallavex.optimization.latencies.ReplicaLatencies;
import jallavex.optimization.latencies.SystemLatencies;

public class FluidityEnvironmentState {

    protected final int step;
    /**
     * Holds the author passed to the constructor and is used as the node for the average
     * calculation.
     */
    protected final NodeIdentifier self;
    protected final ReplicaLatencies replicaLatencies;
    protected final SystemLatencies systemLatencies;
    protected final FluidityClientStepState clientState;
    protected final ReconfigurableStandbyGroupView view;
    protected final PlacementAverageLatencyCalculation averageCalculation;

    public FluidityEnvironmentState(int step, NodeIdentifier author, ReplicaLatencies replicaLatencies,
                                    SystemLatencies systemLatencies, FluidityClientStepState clientState, ReconfigurableStandbyGroupView currentView) {
        this.step = step;
        this.self = author;
        this.replicaLatencies = replicaLatencies;
        this.systemLatencies = systemLatencies;
        this.clientState = clientState;
        this.view = currentView;
        // Dereferences currentView, so a null view makes construction throw NullPointerException.
        // The majority and equality quorums come from the active view's fault tolerance.
        this.averageCalculation = new PlacementAverageLatencyCalculation(self,
                view.getActivePlacement(),
                systemLatencies,
                view.getActiveView().getFaultTolerance().getMajorityQuorum(),
                view.getActiveView().getFaultTolerance().getEqualityQuorum()
        );
        // Called once here, before the calculation can be obtained through getAverageCalculation
        // or read by toString.
        averageCalculation.estimateRequestDelay();
    }

    public int getStep() {
        return step;
    }

    public NodeIdentifier getSelf() {
        return self;
    }

    public ReplicaLatencies getReplicaLatencies() {
        return replicaLatencies;
    }

    public SystemLatencies getSystemLatencies() {
        return systemLatencies;
    }

    public FluidityClientStepState getClientState() {
        return clientState;
    }

    public ReconfigurableStandbyGroupView getView() {
        return view;
    }

    public PlacementAverageLatencyCalculation getAverageCalculation() {
        return averageCalculation;
    }

    @Override
    public String toString() {
        // Prints sections for the active view, the average and agreement latency, the placement,
        // and the short form of the system latencies. The request and client totals come from
        // systemLatencies' request counts.
        return new StringBuilder(String.format("### ENVIRONMENT STATE OF %s IN STEP %d", self.toString(), step))
                .append(String.format("%n######### ACTIVE VIEW #"))
                .append(String.format("%n%s", view.getActiveView().toString()))
                .append(String.format("%n######### AVERAGE LATENY #"))
                .append(String.format("%n >>> %4d ms request / %4d ms agreement <<< (%10d request from %6d clients)", averageCalculation.getAverageLatency(), averageCalculation.getAgreementLatency(),
                        systemLatencies.getRequestCounts().getTotalCount(), systemLatencies.getRequestCounts().getActiveNodes().size()))
                .append(String.format("%n######### PLACEMENT #"))
                .append(String.format("%n%s", view.getActiveView().getPlacement().toString()))
                .append(String.format("%n######### SYSTEM LATENCIES #"))
                .append(String.format("%n%s", systemLatencies.toString(false)))
                .toString();
    }

}
