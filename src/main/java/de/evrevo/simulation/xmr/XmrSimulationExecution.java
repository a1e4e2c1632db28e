package de.evrevo.simulation.xmr;

import de.evrevo.simulation.SimulationResult;

/**
 * Runs a simulation with actions of type A, each step giving a result of type R.
 */
public interface XmrSimulationExecution<A, R> {

    boolean isFinished();

    /**
     * Runs steps until the simulation is finished.
     */
    void execute();

    R executeStep(A action);

    /**
     * Null until the simulation is finished.
     */
    SimulationResult getResult();

}
