/*
 * Exercises the fluidity simulation from configuration loading through step execution to the
 * latency estimate of each step. Most tests build a small run in a temporary directory with
 * createRun, giving each server and the client a node directory that holds xmr/config files. The
 * first test instead runs the sample under simulation/server0, relative to the working directory.
 * RecordingExecution keeps every FluidityStepResult so that tests can inspect the state each step
 * produced.
 */
package de.evrevo.simulation.fluidity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jallavex.identity.NodeIdentifier;
import jallavex.location.management.exploration.DefaultOptimizationInstructions;
import jallavex.location.management.exploration.instructions.Instruction;
import jallavex.optimization.action.OptimizationAction;

import de.evrevo.simulation.fluidity.configuration.FluiditySimulationConfiguration;
import de.evrevo.simulation.fluidity.step.FluidityStepAction;
import de.evrevo.simulation.fluidity.step.FluidityStepResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FluiditySimulationTest {

    @TempDir
    Path run;

    /**
     * A run of five replicas, all 10 ms apart, and one client actor 20 ms from each, with two
     * steps.
     */
    Path createRun(String simulationConfig) throws IOException {
        StringBuilder group = new StringBuilder();
        StringBuilder latencies = new StringBuilder();
        for (int n = 0; n < 5; n++) {
            group.append(String.format("node.%d=127.0.0.1:%d region%d%n", n, 11000 + n, n));
            latencies.append(String.format("server.%d=%d%n", n, 10));
        }
        for (int n = 0; n < 5; n++) {
            // Each server's own entry is set to 0, e.g. server2 gets server.2=0 and 10 toward the
            // other four servers.
            write("server" + n, "latencies.config", latencies.toString().replace("server." + n + "=10", "server." + n + "=0"));
        }
        // Only server0 gets a group.config: nodes 0 to 3 active, node 4 passive, node 0
        // coordinating.
        write("server0", "group.config", group + "view.active=0,1,2,3\nview.passive=4\nview.coordinator=0\n");
        // Built from the template with every 10 turned into 20, so the client is 20 ms from all
        // five servers and has no 0 entry.
        write("client0", "latencies.config", latencies.toString().replace("=10", "=20"));
        // Two workload lines of 4 workers and 40 requests, first with reuse 0 and then with reuse
        // 1, matching the two steps the tests expect.
        write("client0", "workload.config", "# workers requests reuse\n4 40 0\n4 40 1\n");
        // null leaves simulation.config out, which the configuration refuses; an empty string
        // writes an empty file, which is accepted.
        if (simulationConfig != null) {
            write("server0", "simulation.config", simulationConfig);
        }
        return run.resolve("server0");
    }

    void write(String node, String file, String content) throws IOException {
        // Creates the whole node/xmr/config chain when it is missing, so any node can be written
        // first.
        Path directory = Files.createDirectories(run.resolve(node).resolve("xmr").resolve("config"));
        Files.writeString(directory.resolve(file), content);
    }

    /**
     * Records the result of every step the execution runs.
     */
    static class RecordingExecution extends FluiditySimulationExecution {
        final List<FluidityStepResult> results = new ArrayList<>();

        RecordingExecution(FluiditySimulationConfiguration configuration) {
            super(new FluiditySimulationContext(), configuration);
        }

        @Override
        public FluidityStepResult executeStep(FluidityStepAction action) {
            // Runs the real step and then records its result; execute goes through this method, as
            // the five results recorded for the sample show.
            FluidityStepResult result = super.executeStep(action);
            results.add(result);
            return result;
        }
    }

    @Test
    void theSampleRunsToItsEndAlternatingTheCoordinator() {
        // main runs once on its own; the assertions use a second, recording execution of the same
        // configuration.
        FluiditySimulationMain.main(new String[] {"simulation/server0", "0"});

        RecordingExecution execution = new RecordingExecution(new FluiditySimulationConfiguration(Path.of("simulation/server0").toAbsolutePath(), "0"));
        execution.execute();

        assertTrue(execution.isFinished());
        assertEquals(5, execution.results.size());
        for (FluidityStepResult result : execution.results) {
            assertEquals(result.getStep() % 2 == 0 ? 4 : 0, result.getState().getView().getCoordinator().getIdentifier());
            assertTrue(result.getState().getAverageCalculation().getAverageLatency() > 0);
        }
    }

    @Test
    void latencyEstimateFollowsTheConfiguredLatencies() throws IOException {
        RecordingExecution execution = new RecordingExecution(new FluiditySimulationConfiguration(createRun(""), "0"));
        FluidityStepResult result = execution.executeStep(new FluidityStepAction(new DefaultOptimizationInstructions(List.of())));
        // Within 10 %: step delay 10 (the third of four), write 10 + 10, agreement 30; request
        // 20 + 30 + 20 = 70.
        int average = result.getState().getAverageCalculation().getAverageLatency();
        assertTrue(average >= 60 && average <= 80, "average " + average);
        // 40 is the request count of the first workload line.
        assertEquals(40, result.getState().getSystemLatencies().getRequestCounts().getTotalCount());
        assertFalse(execution.isFinished());
        execution.executeStep(new FluidityStepAction(new DefaultOptimizationInstructions(List.of())));
        // The run has two steps, so the second executeStep finishes it.
        assertTrue(execution.isFinished());
    }

    @Test
    void configurationDefaultsAndErrors() throws IOException {
        FluiditySimulationConfiguration configuration = new FluiditySimulationConfiguration(createRun("# no keys\n"), "0");
        // With no keys set, both node names come from the run directory's name, server0.
        assertEquals("server0", configuration.getNode());
        assertEquals("server0", configuration.getSimulationNode());
        assertFalse(configuration.isIncludeInactive());
        assertEquals(2, configuration.getNumberOfSteps());
        // Another node's directory resolves next to server0 inside the run, under xmr/config.
        assertEquals(run.resolve("client0/xmr/config"), configuration.getXmrConfigurationDirectory(NodeIdentifier.client(0)));
        // Node 7 has no directory in the run, so asking for it is refused, as is building a
        // configuration from a server7 directory that does not exist.
        assertThrows(IllegalArgumentException.class, () -> configuration.getXmrConfigurationDirectory(NodeIdentifier.node(7)));
        assertThrows(IllegalArgumentException.class, () -> new FluiditySimulationConfiguration(run.resolve("server7"), "7"));
    }

    @Test
    void aMissingSimulationConfigIsRefused() throws IOException {
        Path node = createRun(null);
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> new FluiditySimulationConfiguration(node, "0"));
        assertTrue(error.getMessage().contains("simulation.config"));
    }

    @Test
    void stepsRunInSequenceAndInstructionsMustGiveGroupActions() throws IOException {
        FluiditySimulationConfiguration configuration = new FluiditySimulationConfiguration(createRun(""), "0");
        FluiditySimulation simulation = new FluiditySimulation(configuration.getSelf(), configuration.getXmrConfigurationDirectory(), configuration);
        // The first step must be numbered 0, so starting at step 1 is refused.
        assertThrows(IllegalArgumentException.class, () -> simulation.executeStep(1, new DefaultOptimizationInstructions(List.of())));

        // An OptimizationAction that is not a group action; an instruction that produces one makes
        // the step fail.
        Instruction noGroupAction = view -> new OptimizationAction() { };
        assertThrows(IllegalArgumentException.class, () -> simulation.executeStep(0, new DefaultOptimizationInstructions(List.of(noGroupAction))));
    }

}
