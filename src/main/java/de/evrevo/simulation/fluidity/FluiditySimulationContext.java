package de.evrevo.simulation.fluidity;

/**
 * The context a Fluidity simulation runs in; nothing is read from it yet.
 */
public class FluiditySimulationContext {
}
