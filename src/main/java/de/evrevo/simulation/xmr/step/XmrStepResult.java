/*
 * A step's result, which reports the number of the step it came from.
 */
package de.evrevo.simulation.xmr.step;

public interface XmrStepResult {

    int getStep();

}
