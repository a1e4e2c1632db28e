package de.evrevo.simulation.fluidity.workload;

/**
 * Varies a base value, such as a latency, from step to step.
 */
public interface Randomizer {

    int randomize(int value);

}
