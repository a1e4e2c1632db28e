/*
 * Drives a simulated replica group one step at a time from the viewpoint of one node. The
 * constructor loads the node's configuration, builds a group manager and an optimizer that is
 * handed this object as its reconfigurator, and prepares the initial client and latency states.
 * executeStep accepts only the next consecutive step number. It applies the step's instructions
 * through the optimizer first, then advances the client workload and the latency state for the
 * view current at that point. Finally it wraps everything in a new FluidityEnvironmentState.
 * Because latencies are computed after the instructions run, they cover the view the instructions
 * leave behind.
 */
package de.evrevo.simulation.fluidity;

import jallavex.configuration.DefaultFlexibleConfiguration;
import jallavex.configuration.FlexibleConfiguration;
import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.group.management.ReplicaGroupManager;
import jallavex.identity.NodeIdentifier;
import jallavex.location.management.exploration.OptimizationInstructions;
import jallavex.location.management.exploration.instructions.Instruction;
import jallavex.location.provider.AwsLocationProvider;
import jallavex.optimization.GroupReconfigurator;
import jallavex.optimization.action.OptimizationAction;
import jallavex.optimization.action.group.DefaultGroupOptimizer;
import jallavex.optimization.action.group.GroupOptimizationAction;
import jallavex.optimization.action.group.GroupOptimizer;

import de.evrevo.simulation.SimulationResult;
import de.evrevo.simulation.fluidity.configuration.FluiditySimulationConfiguration;
import de.evrevo.simulation.fluidity.step.FluidityStepAction;
import de.evrevo.simulation.fluidity.step.FluidityStepResult;
import de.evrevo.simulation.fluidity.workload.FluidityActorStepWorkload;
import de.evrevo.simulation.fluidity.workload.FluidityWorkload;
import de.evrevo.simulation.fluidity.workload.Randomizer;
import de.evrevo.simulation.fluidity.workload.RelativeRandomizer;
import de.evrevo.simulation.xmr.XmrSimulation;
import de.evrevo.util.log.AspectLogger;
import de.evrevo.util.log.XmrLogger;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FluiditySimulation implements XmrSimulation, GroupReconfigurator {

    // Simulating node
    protected final XmrLogger logger;
    protected final NodeIdentifier self;

    // Configuration
    protected final Path configurationDirectory;
    protected final FlexibleConfiguration configuration;

    // Group Management
    protected final ReplicaGroupManager groupManager;
    protected final GroupOptimizer optimizer;

    // AWS LocationProvider
    protected final AwsLocationProvider locationProvider = new AwsLocationProvider();

    protected final FluiditySimulationConfiguration simulationConfiguration;
    protected final FluidityWorkload workload;
    protected final Randomizer randomizer;
    /**
     * Number of the last executed step; -1 means none has run yet.
     */
    protected int step;
    protected FluidityClientStepState clientState;
    protected FluidityLatencyState latencyState;
    protected FluidityEnvironmentState state;
    protected SimulationResult result;

    public FluiditySimulation(NodeIdentifier self, Path configurationDirectory,
                              FluiditySimulationConfiguration simulationConfiguration) {
        this.self = self;
        this.logger = AspectLogger.getOptimizationLogger(self, getClass());
        logger.info("{} initializes simulator with configuration directory {}.", self.getName(), configurationDirectory);

        this.configurationDirectory = configurationDirectory;
        this.configuration = DefaultFlexibleConfiguration.fromConfigurationDirectory(self, this.configurationDirectory);
        this.groupManager = new ReplicaGroupManager(configuration);

        // Passing this object lets the optimizer call reconfigure when an action establishes a new
        // view.
        this.optimizer = new DefaultGroupOptimizer(self, groupManager, this);

        this.simulationConfiguration = simulationConfiguration;
        this.workload = simulationConfiguration.getWorkload();
        this.randomizer = new RelativeRandomizer(0.1);

        // State
        this.step = -1;
        this.clientState = new FluidityClientStepState();
        // The empty state is advanced once to step -1, so the state available before the first
        // executeStep already has latencies for the starting view.
        // With isIncludeInactive set, every available node gets latencies, inactive ones included;
        // otherwise only the active and passive nodes do.
        this.latencyState = new FluidityLatencyState(self).simulateStep(-1,
                clientState,
                new ArrayList<>(simulationConfiguration.isIncludeInactive() ?
                        groupManager.getCurrentView().getAvailableNodes()
                        : groupManager.getCurrentView().getAllNodes()),
                simulationConfiguration.getLatencies(), randomizer);
        // The initial environment state carries step -1, matching the step counter.
        this.state = new FluidityEnvironmentState(step, self, this.latencyState.getReplicaLatencies(),
                this.latencyState.getSystemLatencies(), clientState, groupManager.getCurrentView());
    }

    public FluidityEnvironmentState getState() {
        return state;
    }

    public FluidityStepResult executeStep(FluidityStepAction action) {
        // Always targets the next step, so the consecutive-step check in the overload below cannot
        // fail from this entry point.
        return executeStep(this.step + 1, action.getInstructions());
    }

    protected FluidityStepResult executeStep(int step, OptimizationInstructions instructions) {
        // Example: right after construction step is -1, so only step 0 is accepted; asking for
        // step 1 throws.
        if(step != this.step + 1) {
            throw new IllegalArgumentException("Currently in step " + this.step + "! " +
                    "Can only execute next step " + (this.step + 1) + ", and not step " + step + ".");
        }
        // The counter is advanced before the instructions run, so reconfigure logs the step being
        // executed.
        this.step++;

        logger.info("{} executes step {} by applying action {}.", self.getName(), step, instructions);
        // Handle reconfiguration
        executeInstructions(instructions.getInstructions());

        // The client state advances only after reconfiguration and before latencies, since the
        // latency step reads its active clients and request counts.
        List<FluidityActorStepWorkload> actorWorkloads = workload.getActorWorkloadsForStep(step);
        clientState = clientState.simulateStep(step, actorWorkloads);
        if(logger.isDebugEnabled()) {
            logger.debug(clientState.toString(false));
            logger.debug(clientState.getNodeRequestCounts().toString());
        }

        // The view is read again here, after the instructions, so replicas added or removed by
        // this step's actions are reflected.
        latencyState = latencyState.simulateStep(step, clientState,
                new ArrayList<>(simulationConfiguration.isIncludeInactive() ?
                        groupManager.getCurrentView().getAvailableNodes()
                        : groupManager.getCurrentView().getAllNodes()),
                simulationConfiguration.getLatencies(), randomizer);
        state = new FluidityEnvironmentState(step, self, latencyState.getReplicaLatencies(),
                latencyState.getSystemLatencies(), clientState, groupManager.getCurrentView());

        // Log current state
        logger.info(state.toString());

        return new FluidityStepResult(state);
    }

    /**
     * Converts every instruction into a group action before executing any, so one that yields a
     * non-group action throws before the group has been changed. All conversions see the same
     * current view, because nothing is executed in the first loop.
     */
    public void executeInstructions(List<Instruction> instructions) {
        List<GroupOptimizationAction> actions = new ArrayList<>();

        for(Instruction instruction : instructions) {
            OptimizationAction action = instruction.getAction(groupManager.getCurrentView());

            if(action instanceof GroupOptimizationAction) {
                logger.debug("Adding action {}.", action);
                actions.add((GroupOptimizationAction) action);
            }
            else {
                throw new IllegalArgumentException("Cannot generate a group optimization action from instruction " +
                        instruction + " !");
            }
        }

        for(GroupOptimizationAction action : actions) {
            logger.info("Executing action {}.", action);
            // Actions run in the order of the instructions they came from.
            action.doExecute(optimizer);
        }
    }

    @Override
    public void reconfigure(ReconfigurableStandbyGroupView view, int consensusInstance) {
        logger.info("{} establishes a new view in step {}.", self.getName(), step);
        logger.info("{}", view);
        // Called back while instructions execute; the given view is established in the group
        // manager.
        this.groupManager.establish(view);
    }


}
