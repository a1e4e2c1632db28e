package de.evrevo.simulation.fluidity;

import de.evrevo.simulation.SimulationResult;

/**
 * Marks a finished Fluidity simulation; the steps' states are logged as they run.
 */
public class FluiditySimulationResult implements SimulationResult {
}
