package de.evrevo.simulation.fluidity;

import de.evrevo.simulation.fluidity.configuration.FluiditySimulationConfiguration;

import java.nio.file.Path;

/**
 * Runs the Fluidity simulation of one node directory of a run, for example "simulation/server0 0".
 */
public class FluiditySimulationMain {

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: FluiditySimulationMain <node directory> <node identifier>");
            System.exit(1);
        }
        FluiditySimulationConfiguration configuration = new FluiditySimulationConfiguration(Path.of(args[0]).toAbsolutePath(), args[1]);
        new FluiditySimulationExecution(new FluiditySimulationContext(), configuration).execute();
    }

}
