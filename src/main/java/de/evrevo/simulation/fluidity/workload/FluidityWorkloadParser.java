/*
 * Builds a FluidityWorkload from the client actors' workload.config files, keeping the actors in
 * the order of the given list. For each actor, every line that is neither blank nor only a comment
 * becomes one step, in file order, tagged with the actor's index.
 */
package de.evrevo.simulation.fluidity.workload;

import de.evrevo.simulation.fluidity.configuration.ClientConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads each client actor's workload.config: one step a line, "workers requests reuseRate", with
 * '#' starting a comment.
 */
public class FluidityWorkloadParser {

    protected static final String WORKLOAD_FILE_NAME = "workload.config";

    protected final List<ClientConfiguration> clients;

    public FluidityWorkloadParser(List<ClientConfiguration> clients) {
        this.clients = clients;
    }

    public FluidityWorkload parseWorkload() {
        Map<Integer, List<FluidityActorStepWorkload>> stepsByActor = new LinkedHashMap<>();
        for (ClientConfiguration client : clients) {
            Path file = client.getConfigurationDirectory().resolve(WORKLOAD_FILE_NAME);
            List<FluidityActorStepWorkload> steps = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(file)) {
                    // Everything from the first '#' on is dropped, so "4 100 0.5 # warm-up" gives
                    // "4 100 0.5", and a comment-only line is skipped.
                    String step = line.replaceFirst("#.*", "").trim();
                    if (!step.isEmpty()) {
                        String[] values = step.split("\\s+");
                        // Fields after the third are ignored; fewer than three throw
                        // ArrayIndexOutOfBoundsException, which the RuntimeException catch turns
                        // into IllegalArgumentException.
                        steps.add(new FluidityActorStepWorkload(client.getIndex(), Integer.parseInt(values[0]),
                                new FluidityRequestWorkload(Integer.parseInt(values[1])), Double.parseDouble(values[2])));
                    }
                }
            } catch (IOException | RuntimeException cause) {
                throw new IllegalArgumentException("Failed to read the workload from " + file, cause);
            }
            stepsByActor.put(client.getIndex(), steps);
        }
        return new FluidityWorkload(stepsByActor);
    }

}
