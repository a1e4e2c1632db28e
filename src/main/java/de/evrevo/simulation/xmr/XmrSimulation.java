package de.evrevo.simulation.xmr;

/**
 * A simulation of a replicated system that advances one step at a time.
 */
public interface XmrSimulation {
}
