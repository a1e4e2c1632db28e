/*
 * Runs a FluiditySimulation until the workload's number of steps has been executed. execute
 * repeatedly derives a pair of instructions from the current view and passes them to executeStep.
 * executeStep forwards them to the simulation under its own step counter and sets the result once
 * that counter reaches the workload's step count, which ends the loop. isFinished only reports
 * whether a result has been set.
 */
package de.evrevo.simulation.fluidity;

import jallavex.identity.LocatedNodeIdentifier;
import jallavex.location.LocatedNode;
import jallavex.location.management.exploration.DefaultOptimizationInstructions;
import jallavex.location.management.exploration.instructions.EnsureCoordinator;
import jallavex.location.management.exploration.instructions.SwapActive;
import jallavex.location.management.exploration.instructions.SwapActiveKeepPassive;
import jallavex.location.management.exploration.instructions.SwapPassive;

import de.evrevo.simulation.SimulationResult;
import de.evrevo.simulation.fluidity.configuration.FluiditySimulationConfiguration;
import de.evrevo.simulation.fluidity.step.FluidityStepAction;
import de.evrevo.simulation.fluidity.step.FluidityStepResult;
import de.evrevo.simulation.fluidity.workload.FluidityWorkload;
import de.evrevo.simulation.fluidity.workload.Randomizer;
import de.evrevo.simulation.fluidity.workload.RelativeRandomizer;
import de.evrevo.simulation.xmr.XmrSimulationExecution;
import de.evrevo.util.log.XmrLogger;

import java.util.ArrayList;
import java.util.List;

public class FluiditySimulationExecution implements XmrSimulationExecution<FluidityStepAction, FluidityStepResult> {

    protected final XmrLogger logger = XmrLogger.getLogger(getClass());

    protected final FluiditySimulationContext context;
    protected final FluiditySimulationConfiguration configuration;
    protected final FluidityWorkload workload;
    protected final Randomizer randomizer;

    /**
     * Next step number to request; it starts at 0 to match the simulation's initial step of -1.
     * The simulation rejects any other number, so steps must only be driven through this object.
     */
    protected int nextStep = 0;
    protected final FluiditySimulation simulation;
    protected FluiditySimulationResult result;

    public FluiditySimulationExecution(FluiditySimulationContext context, FluiditySimulationConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
        this.workload = configuration.getWorkload();
        this.randomizer = new RelativeRandomizer(0.1);
        // Load XMR configuration and initialize simulation
        this.simulation = new FluiditySimulation(configuration.getSelf(), configuration.getXmrConfigurationDirectory(),
                configuration);
    }

    public FluidityWorkload getWorkload() {
        return workload;
    }

    @Override
    public boolean isFinished() {
        return result != null;
    }

    @Override
    public void execute() {
        // Dummy action generator; alternates the coordinator between two replicas each step
        while(!isFinished()) {

            List<LocatedNodeIdentifier> allReplicas = simulation.getState().getView().getAvailableNodes();
            List<LocatedNodeIdentifier> difference = new ArrayList<>(allReplicas);
            List<LocatedNodeIdentifier> activeReplicas = simulation.getState().getView().getActiveNodes();
            List<LocatedNodeIdentifier> passiveReplicas = simulation.getState().getView().getPassiveNodes();
            difference.removeAll(activeReplicas);
            difference.removeAll(passiveReplicas);

            // Fixed positions in the available-node list are used, so the view must offer at least
            // five available nodes.
            LocatedNodeIdentifier replicaID1 = allReplicas.get(4);
            LocatedNodeIdentifier replicaID2 = allReplicas.get(0);

            LocatedNode node1 = new LocatedNode(replicaID1, replicaID1.getLocation());
            LocatedNode node2 = new LocatedNode(replicaID2, replicaID2.getLocation());

            LocatedNode passive1 = new LocatedNode(allReplicas.get(2), allReplicas.get(2).getLocation());
            LocatedNode passive2 = new LocatedNode(allReplicas.get(0), allReplicas.get(0).getLocation());
            SwapPassive swapPassive = new SwapPassive(passive2, passive1);

            // Alternates the coordinator between positions 0 and 4. If position 0 coordinates,
            // position 4 is swapped in actively and made coordinator. Otherwise position 0 is
            // swapped back in, keeping passives, and made coordinator.
            if(simulation.getState().getView().getCoordinator().equals(replicaID2)) {
                EnsureCoordinator ensureCoordinator = new EnsureCoordinator(replicaID1);
                SwapActive swapActive = new SwapActive(node1, node2);

                executeStep(new FluidityStepAction(new DefaultOptimizationInstructions(List.of(swapActive,
                        ensureCoordinator))));

            }
            else {
                EnsureCoordinator ensureCoordinator = new EnsureCoordinator(replicaID2);
                SwapActiveKeepPassive swapActiveKeepPassive = new SwapActiveKeepPassive(node2, node1);

                executeStep(new FluidityStepAction(new DefaultOptimizationInstructions(List.of(swapActiveKeepPassive,
                        ensureCoordinator))));
            }

        }

        result = new FluiditySimulationResult();
    }

    @Override
    public FluidityStepResult executeStep(FluidityStepAction action) {
        logger.info("Executing step {} with step action {}.", nextStep, action);

        // This local result is the step's outcome and is distinct from the simulation result
        // field.
        FluidityStepResult result = simulation.executeStep(nextStep, action.getInstructions());

        nextStep++;

        // Example: with three steps, steps 0, 1 and 2 run; after step 2 nextStep becomes 3, the
        // result is set and execute's loop stops.
        if(nextStep == workload.getNumberOfSteps()) {
            this.result = new FluiditySimulationResult();
        }

        return result;
    }

    @Override
    public SimulationResult getResult() {
        return result;
    }

}
