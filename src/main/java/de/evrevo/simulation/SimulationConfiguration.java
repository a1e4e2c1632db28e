package de.evrevo.simulation;

/**
 * The settings a simulation runs with.
 */
public interface SimulationConfiguration {
}
