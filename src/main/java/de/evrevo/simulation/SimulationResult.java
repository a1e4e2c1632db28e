package de.evrevo.simulation;

/**
 * The outcome of a finished simulation run.
 */
public interface SimulationResult {
}
